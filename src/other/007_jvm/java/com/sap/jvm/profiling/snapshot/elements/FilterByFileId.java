package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * A filter resource name element for file ids.
 */
public final class FilterByFileId implements FileFilterElement {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter by file ids";

    /**
     * The current version.
     */
    private static final int VERSION = 0;

    /**
     * The ids to filter.
     */
    private final long[] ids;

    /**
     * The numbers to display.
     */
    private final long[] displayIds;

    /**
     * The file descriptors.
     */
    private final long[] fds;

    /**
     * The filter.
     */
    private final FileFilter filter;


    /**
     * Creates a new filter based on a value.
     * 
     * @param ids
     *            The ids.
     * @param displayIds
     *            The display ids.
     * @param fds The file descriptors
     */
    public FilterByFileId(long[] ids, long[] displayIds, long[] fds) {
        // ids, displayIds and fds are parallel arrays, and write depends on them being the same
        // length. These asserts check that only when assertions are enabled.
        assert (ids.length == displayIds.length);
        assert (ids.length == fds.length);
        this.ids = ids;
        this.displayIds = displayIds;
        this.fds = fds;
        this.filter = new FileFilter();
        this.filter.filterIds(ids);
    }


    /**
     * Creates a new filter based on a reader.
     * 
     * @param reader
     *            The reader to use for creating this element.
     * @throws IOException
     *             See {@link IOException}.
     */
    public FilterByFileId(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        // One count is used for all three arrays, because write puts the length of ids in front of
        // three blocks of equal length.
        int size = reader.readInt32();
        this.ids = readLongs(reader, size);
        this.displayIds = readLongs(reader, size);
        this.fds = readLongs(reader, size);
        this.filter = new FileFilter();
        this.filter.filterIds(ids);
    }


    /**
     * Returns the ids to filter.
     * 
     * @return Returns the ids to filter.
     */
    public long[] getIds() {
        return ids;
    }


    /**
     * @return Returns the display ids.
     */
    public long[] getDisplayIds() {
        return displayIds;
    }


    /**
     * Returns the file descriptors.
     * 
     * @return Returns the file descriptors.
     */
    public long[] getFds() {
        return fds;
    }
    
    
    @Override
    public FileFilter getFilter() {
        return this.filter;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByFileId) {
            FilterByFileId other = (FilterByFileId) obj;
            // Equality and hashCode depend only on the filter built from ids, so displayIds and
            // fds are not compared.
            return other.filter.equals(this.filter);
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return filter.hashCode();
    }


    @Override
    public String toString() {
        return "a filter by file ids: " + Arrays.toString(ids);
    }


    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // The three blocks are written as ids, then displayIds, then fds. The reader constructor
        // reads them back in the same order.
        writer.writeInt32(ids.length);
        for (long id : ids) {
            writer.writeInt64(id);
        }
        // Only ids.length is written, so a longer or shorter displayIds or fds array would shift
        // the blocks that follow when read back.
        for (long id : displayIds) {
            writer.writeInt64(id);
        }
        for (long id : fds) {
            writer.writeInt64(id);
        }
    }


    private long[] readLongs(ResourceReader reader, int size) throws IOException {
        long[] result = new long[size];
        for (int i = 0; i < size; i++) {
            result[i] = reader.readInt64();
        }
        return result;
    }


    public String getTag() {
        return TAG;
    }

}
