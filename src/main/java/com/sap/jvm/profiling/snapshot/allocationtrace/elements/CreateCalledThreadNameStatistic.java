/*
 * Data-free request for the allocation trace statistic grouped by called thread name. Instances
 * are interchangeable: equality is a type check, the hash derives from the unchanging description,
 * and serialization writes and reads zero bytes.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by called thread name.
 */
public final class CreateCalledThreadNameStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called thread name statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledThreadNameStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledThreadNameStatistic(final ResourceReader reader) throws IOException {
        // The reader is ignored, which is correct only while write stays empty.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // A type-only comparison, false for null or any other element class.
        return obj instanceof CreateCalledThreadNameStatistic;
    }
    
    @Override
    public int hashCode() {
        // All instances yield the same hash, matching equals.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called thread name statistic for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
