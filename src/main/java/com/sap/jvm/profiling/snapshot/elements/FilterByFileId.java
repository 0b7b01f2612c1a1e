/*
 * Keeps three parallel long arrays of equal length: ids, display ids and fds. It builds a
 * FileFilter from the ids alone. Equality and hash delegate to that filter, so displayIds and fds
 * play no part in them. The serialized form is a version, one shared count, and then the three
 * arrays written whole, one after another.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

import java.io.IOException;
import java.util.Arrays;

public final class FilterByFileId implements FileFilterElement {

    private static final String TAG = "filter by file ids";

    private static final int VERSION = 0;

    private final long[] ids;
    private final long[] displayIds;
    private final long[] fds;
    private final FileFilter filter;

    public FilterByFileId() {
        this(new long[0], new long[0], new long[0]);
    }
    public FilterByFileId(long[] ids, long[] displayIds, long[] fds) {
        // These length checks run only when assertions are enabled.
        assert ids.length == displayIds.length;
        assert ids.length == fds.length;
        this.ids = ids;
        this.displayIds = displayIds;
        this.fds = fds;
        filter = new FileFilter();
        // Only ids feed the filter; displayIds and fds are carried along for getters and
        // serialization.
        filter.filterIds(ids);
    }
    public FilterByFileId(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        // One count serves all three arrays because write emits ids.length once and then each
        // array in full.
        final int size = reader.readInt32();
        ids = readLongs(reader, size);
        displayIds = readLongs(reader, size);
        fds = readLongs(reader, size);
        filter = new FileFilter();
        filter.filterIds(ids);
    }

    public long[] getIds() {
        return ids;
    }
    public long[] getDisplayIds() {
        return displayIds;
    }
    public long[] getFds() {
        return fds;
    }

    @Override
    public FileFilter getFilter() {
        return filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByFileId) {
            final FilterByFileId other = (FilterByFileId)obj;
            // Compares filters only. Elements with the same ids but different displayIds or fds
            // are equal.
            return other.filter.equals(filter);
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
        writer.writeInt32(ids.length);
        // The count is ids.length, but all three arrays are written in full, so the reader stays
        // aligned only while their lengths match.
        for (long id : ids) writer.writeInt64(id);
        for (long displayId : displayIds) writer.writeInt64(displayId);
        for (long fd : fds) writer.writeInt64(fd);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Reads size 64-bit values in sequence. A size of 0 returns an empty array.
     */
    private long[] readLongs(ResourceReader reader, int size) throws IOException {
        final long[] result = new long[size];
        for (int i = 0; i < size; ++i) {
            result[i] = reader.readInt64();
        }
        return result;
    }

}
