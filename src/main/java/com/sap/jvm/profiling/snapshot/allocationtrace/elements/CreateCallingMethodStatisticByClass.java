/*
 * Parameterless request for the allocation trace statistic of calling methods grouped by their
 * class. Every instance equals every other and hashes to the value of its constant toString text.
 * It serializes to nothing, since write is empty and the reader constructor reads no bytes.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the calling method's class.
 */
public final class CreateCallingMethodStatisticByClass implements
    ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create calling method statistic by class for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCallingMethodStatisticByClass() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCallingMethodStatisticByClass(final ResourceReader reader) throws IOException {
        // No fields to read; if write ever emits data, it must be read back here in the same
        // order.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCallingMethodStatisticByClass;
    }
    
    @Override
    public int hashCode() {
        // Stable across instances, as equals needs.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "calling method statistic by class for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }
	
}
