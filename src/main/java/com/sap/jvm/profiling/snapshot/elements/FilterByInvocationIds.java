package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Filter on the method invocation ids
 */
public final class FilterByInvocationIds implements MethodParameterFilterElement {
    private static final String TAG = "filter by method parameter invocation ids";

    /** Version of the file format. */
    private static final int VERSION = 2;

    /**
     * The array is stored as passed, not copied. getInvocationIds() hands out the same array, so
     * changing its contents changes equals() and hashCode().
     */
    private final long[] invocationIds;

    /**
     * The 'empty' instantiation leads to an empty filter, so it is accepted.
     */
    public FilterByInvocationIds() {
        this(new long[0]);
    }

    /**
     * Creates the most concrete filter possible using the invocation filter ids
     * 
     * @param invocationIds List of the ids of the invocations
     */
    public FilterByInvocationIds(long invocationIds[]) {
        this.invocationIds = invocationIds;
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByInvocationIds(ResourceReader reader) throws IOException {
        int version = reader.readVersion(0, VERSION);
        // Layout: an int32 count, then that many int64 ids.
        this.invocationIds = new long[reader.readInt32()];
        for (int i = 0; i < invocationIds.length; i++) {
            invocationIds[i] = reader.readInt64();
        }
        // Versions 0 and 1 end with an extra counted list that is read and thrown away. Version 0
        // stores its entries as int64 and version 1 as int32. The list must still be consumed so
        // the reader ends up after this element.
        if (version < 2) {
            int numberToRead = reader.readInt32();
            if (version == 0) {
                for (int i = 0; i < numberToRead; i++) {
                    reader.readInt64();
                }
            } else {
                for (int i = 0; i < numberToRead; i++) {
                    reader.readInt32();
                }
            }
        }
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByInvocationIds) {
            FilterByInvocationIds other = (FilterByInvocationIds) obj;
            // Compares contents in order, so the same ids in a different order are not equal.
            return Arrays.equals(invocationIds, other.invocationIds);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return 0x00768276 ^ Arrays.hashCode(invocationIds);
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "Filter by the invocation ids " + Arrays.toString(invocationIds);
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        // Always writes the current layout without the old trailing list, so the reader never
        // takes the version < 2 branch for data written here.
        writer.writeVersion(VERSION);
        writer.writeInt32(invocationIds.length);
        for (int i = 0; i < invocationIds.length; i++) {
            writer.writeInt64(invocationIds[i]);
        }
    }

    /**
     * Returns the invocation ids
     * 
     * @return the invocation ids
     */
    public final long[] getInvocationIds() {
        return invocationIds;
    }

    /**
     * @see MethodParameterFilterElement#addToFilter(MethodParameterFilter)
     */
    public void addToFilter(MethodParameterFilter filter) {
        filter.filterByInvocationIds(this.invocationIds);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
