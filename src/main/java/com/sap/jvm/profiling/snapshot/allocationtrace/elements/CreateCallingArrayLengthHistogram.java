/*
 * Marker element requesting the array length histogram for the calling side of the allocation
 * trace. Because it has no fields, any two instances are equal, share the hash of the constant
 * toString text, and serialize to an empty payload.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Element for creating a histogram for the calling array length.
 */
public final class CreateCallingArrayLengthHistogram implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create calling array length histogram for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCallingArrayLengthHistogram() {
        super();
    }

    /**
     * @param reader
     *            resource reader
     * @throws IOException
     *             exception
     */
    public CreateCallingArrayLengthHistogram(final ResourceReader reader) throws IOException {
        // Consumes nothing from the reader, mirroring the empty write. Adding a field means
        // writing it in write and reading it here in the same order.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCallingArrayLengthHistogram;
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "calling array length histogram for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
