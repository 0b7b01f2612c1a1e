package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Socket filter on IDs of sockets.
 */
public final class FilterBySocketId implements SocketFilterElement {
    private static final String TAG = "filter by socket ids";

    /** Version of the file format. */
    private static final int VERSION = 0;

    private final SocketFilter filter;

    /**
     * ids, displayIds and fds are parallel arrays of equal length. Index i in each one describes
     * the same socket.
     */
    private final long ids[];

    private final long displayIds[];

    private final long fds[];

    /** Create new empty input filter element. */
    public FilterBySocketId() {
        this(new long[0], new long[0], new long[0]);
    }

    /**
     * Creates the most concrete filter possible
     * 
     * @param ids socket ids to filter on
     * @param displayIds display ids of the sockets
     * @param fds socket descriptors of the sockets
     */
    public FilterBySocketId(long[] ids, long[] displayIds, long[] fds) {
        // These length checks run only when assertions are enabled. Without them, mismatched
        // lengths would make write() emit a count that does not fit the display id and fd blocks.
        assert ids.length == displayIds.length;
        assert ids.length == fds.length;
        this.ids = ids;
        this.displayIds = displayIds;
        this.fds = fds;
        this.filter = new SocketFilter();
        // Only the ids feed the filter. The display ids and fds are kept solely for the getters
        // and write().
        this.filter.filterIds(ids);
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterBySocketId(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        // One shared count prefixes three blocks of that many int64 values: all ids, then all
        // display ids, then all fds. For example, two sockets give an int32 2 followed by six
        // int64 values.
        int size = reader.readInt32();
        this.ids = readLongs(reader, size);
        this.displayIds = readLongs(reader, size);
        this.fds = readLongs(reader, size);
        this.filter = new SocketFilter();
        this.filter.filterIds(this.ids);
    }

    /**
     * Returns the socket ids filtered on
     * 
     * @return the socket ids
     */
    public long[] getIds() {
        return ids;
    }

    /**
     * Returns the display ids 
     * 
     * @return the display ids
     */
    public long[] getDisplayIds() {
        return displayIds;
    }

    /**
     * Returns the file descriptors
     * 
     * @return the file descriptors
     */
    public long[] getFds() {
        return fds;
    }

    /** 
     * @see SocketFilterElement#getFilter() */
    public SocketFilter getFilter() {
        return this.filter;
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterBySocketId) {
            FilterBySocketId other = (FilterBySocketId) obj;
            // The filter is built from the ids alone, so elements that differ only in display ids
            // or fds compare equal.
            return other.filter.equals(this.filter);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return this.filter.hashCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "a filter by socket ids: " + Arrays.toString(ids);
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // A single count covers all three blocks, which relies on the arrays having equal length.
        writer.writeInt32(ids.length);
        for (long id : ids) {
            writer.writeInt64(id);
        }
        for (long id : displayIds) {
            writer.writeInt64(id);
        }
        for (long id : fds) {
            writer.writeInt64(id);
        }
    }

    /**
     * Reads size int64 values in order. A size of 0 gives an empty array.
     */
    private long[] readLongs(ResourceReader reader, int size) throws IOException {
        long result[] = new long[size];
        for (int i = 0; i < size; i++) {
            result[i] = reader.readInt64();
        }
        return result;
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
