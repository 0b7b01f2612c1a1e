/*
 * Stateless request for the allocation trace statistic grouped by called class. Any two instances
 * are equal and their hash comes from the fixed toString text. Serialization is symmetric and
 * empty: write emits nothing and the reader constructor consumes nothing.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the called class.
 */
public final class CreateCalledClassStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called class statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledClassStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledClassStatistic(final ResourceReader reader) throws IOException {
        // Ignores the reader, which stays correct only while write emits no fields.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Compares by type only, since the class has no fields; null gives false.
        return obj instanceof CreateCalledClassStatistic;
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called class statistic for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
