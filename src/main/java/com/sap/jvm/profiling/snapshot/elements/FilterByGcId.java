/*
 * Holds GC ids and a GcFilter built from them once, at construction. Equality and hash delegate to
 * that filter. Serialization writes the version, the count, and the ids as 64-bit values.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;

import java.io.IOException;
import java.util.Arrays;

public final class FilterByGcId implements GcFilterElement {

    private static final String TAG = "filter by gc ids";

    private static final int VERSION = 0;

    private final long[] ids;
    private final GcFilter filter;

    public FilterByGcId() {
        this(new long[0]);
    }
    /**
     * The filter is built once here; changes to ids after construction do not reach it.
     */
    public FilterByGcId(long[] ids) {
        this.ids = ids;
        filter = new GcFilter();
        filter.filterIds(ids);
    }
    public FilterByGcId(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        final int size = reader.readInt32();
        // Reads exactly the count that write stored before the ids.
        ids = readLongs(reader, size);
        filter = new GcFilter();
        filter.filterIds(ids);
    }

    public long[] getIds() {
        return ids;
    }

    @Override
    public GcFilter getFilter() {
        return filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByGcId) {
            final FilterByGcId other = (FilterByGcId)obj;
            // Elements are compared by their built filters rather than by the ids arrays directly.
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
        return "a filter by gc ids: " + Arrays.toString(ids);
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(ids.length);
        // Each id is written as a 64-bit value, in array order.
        for (long id : ids) writer.writeInt64(id);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Reads size 64-bit values in order. A size of 0 gives an empty array.
     */
    private long[] readLongs(ResourceReader reader, int size) throws IOException {
        final long[] result = new long[size];
        for (int i = 0; i < size; ++i) {
            result[i] = reader.readInt64();
        }
        return result;
    }

}
