package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Used to filter a dump for invocation ids.
 */
public final class FilterByInvocationIds implements ResourceNameElement, MethodParameterFilterElement {

    /**
     * The name of this element tag.
     */
    private static final String TAG = "filter by method parameter invocation ids";

    /**
     * The current version.
     */
    private static final int VERSION = 2;

    /**
     * The invocation ids to filter for.
     */
    private final long[] invocationIds;


    /**
     * Creates the filter.
     * 
     * @param invocationIds
     *            The invocation ids to filter for.
     */
    public FilterByInvocationIds(long[] invocationIds) {
        this.invocationIds = invocationIds;
    }


    /**
     * Creates the filter.
     * 
     * @param reader
     *            The reader.
     * @throws IOException
     *             See {@link IOException}.
     */
    public FilterByInvocationIds(ResourceReader reader) throws IOException {
        // Versions 0 to 2 are accepted. All of them begin with the count and the int64 invocation
        // ids.
        int version = reader.readVersion(0, VERSION);
        this.invocationIds = new long[reader.readInt32()];
        for (int i = 0; i < invocationIds.length; i++) {
            invocationIds[i] = reader.readInt64();
        }
        // Each older version is followed by its own count and values, which must be consumed to
        // reach the data after this element.
        if (version < 2) {
            // skip the additional values written by older versions
            int toRead = reader.readInt32();
            // Version 0 stores the trailing values as int64 and version 1 stores them as int32.
            // Reading the wrong width would misalign the stream.
            if (version == 0) {
                for (int i = 0; i < toRead; i++) {
                    reader.readInt64();
                }
            } else /* version 1 */{
                for (int i = 0; i < toRead; i++) {
                    reader.readInt32();
                }
            }
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByInvocationIds) {
            FilterByInvocationIds other = (FilterByInvocationIds) obj;
            return Arrays.equals(this.invocationIds, other.invocationIds);
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Equal arrays still produce equal hashes, so this stays consistent with equals.
        return 0x768276 ^ Arrays.hashCode(invocationIds);
    }


    @Override
    public String toString() {
        return "Filter by the invocation ids " + Arrays.toString(invocationIds);
    }


    @Override
    public void write(ResourceWriter writer) throws IOException {
        // Only version 2 is written, without the trailing values. An element read from an older
        // version is therefore stored again in the current layout.
        writer.writeVersion(VERSION);
        writer.writeInt32(invocationIds.length);
        for (int i = 0; i < invocationIds.length; i++) {
            writer.writeInt64(invocationIds[i]);
        }
    }


    /**
     * Returns the invocation ids to filter for.
     * 
     * @return The invocation ids to filter for.
     */
    public final long[] getInvocationIds() {
        return invocationIds;
    }


    @Override
    public void addToFilter(MethodParameterFilter filter) {
        // The filter receives the internal array, not a copy.
        filter.filterByInvocationIds(invocationIds);
    }


    @Override
    public String getTag() {
        return TAG;
    }
}
