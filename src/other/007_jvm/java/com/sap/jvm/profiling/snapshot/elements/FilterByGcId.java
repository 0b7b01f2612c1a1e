package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * A class filter resource name element for gc ids.
 */
public final class FilterByGcId implements GcFilterElement {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter by gc ids";

    /**
     * The current version.
     */
    private static final int VERSION = 0;

    /**
     * The ids to filter.
     */
    private final long[] ids;

    /**
     * The filter.
     */
    private final GcFilter filter;


    /**
     * Creates a new filter based on a value.
     * 
     * @param ids
     *            The ids.
     */
    public FilterByGcId(long[] ids) {
        // The array is not copied. The filter is built from it once, so later changes to the array
        // do not reach the filter.
        this.ids = ids;
        this.filter = new GcFilter();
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
    public FilterByGcId(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        // The count comes first, then one int64 per id, which is the same layout write produces.
        int size = reader.readInt32();
        this.ids = readLongs(reader, size);
        this.filter = new GcFilter();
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


    @Override
    public GcFilter getFilter() {
        return this.filter;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByGcId) {
            FilterByGcId other = (FilterByGcId) obj;
            // Equality depends on the GcFilter built from ids, not on the array directly.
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
        return "a filter by gc ids: " + Arrays.toString(ids);
    }


    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // The id count is written as an int32 before the int64 ids.
        writer.writeInt32(ids.length);
        for (long id : ids) {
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
