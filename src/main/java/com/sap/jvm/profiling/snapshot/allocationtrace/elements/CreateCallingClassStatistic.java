/*
 * Stateless request for the allocation trace statistic grouped by calling class. All instances are
 * equal, the hash follows from the fixed toString text, and serialization moves no bytes in either
 * direction.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the calling class.
 */
public final class CreateCallingClassStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create calling class statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCallingClassStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCallingClassStatistic(final ResourceReader reader) throws IOException {
        // Reads nothing because write writes nothing, so both sides must change together.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCallingClassStatistic;
    }
    
    @Override
    public int hashCode() {
        // The same value for every instance, as equals demands.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "calling class statistic for the allocation trace";
    }
    
    /**
     * The empty body keeps the encoded form zero bytes long.
     */
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
