/*
 * Request element for the array length histogram of the allocation trace. Its only serialized
 * content is a version number: write emits VERSION and the reader constructor checks it through
 * readVersion. It holds no other state, so all instances are interchangeable.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Requests the histogram for the array length statistic.
 */
public final class CreateArrayLengthHistogram implements ResourceNameElement {
    
    /** 
     * version 0
     */
    private final static int VERSION = 0;
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create array length histogram for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateArrayLengthHistogram() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateArrayLengthHistogram(final ResourceReader reader) throws IOException {
        super();
        // Passes VERSION as both arguments of readVersion, matching the single value that write
        // emits, so raising VERSION means updating this read and write together.
        reader.readVersion(VERSION, VERSION);
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateArrayLengthHistogram;
    }
    
    @Override
    public int hashCode() {
        // A fixed constant, so every instance hashes alike, as the class-only equals requires.
        return 0x23346268;
    }
    
    @Override
    public String toString() {
        return "create the array length statistic for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
    }

}
