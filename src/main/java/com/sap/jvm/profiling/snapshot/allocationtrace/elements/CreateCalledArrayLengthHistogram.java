/*
 * Marker element that requests a histogram of array lengths for the called side of the allocation
 * trace. It has no fields: equals accepts any instance of the class, hashCode follows from the
 * constant toString text, and both the reader constructor and write move zero bytes.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Element for creating a histogram for the called array length.
 */
public final class CreateCalledArrayLengthHistogram implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called array length histogram for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledArrayLengthHistogram() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledArrayLengthHistogram(final ResourceReader reader) throws IOException {
        // The reader is left untouched because write emits nothing, so keep the two in step.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // instanceof also yields false for null.
        return obj instanceof CreateCalledArrayLengthHistogram;
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called array length histogram for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
