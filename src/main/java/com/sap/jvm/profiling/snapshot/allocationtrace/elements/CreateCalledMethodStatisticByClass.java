/*
 * Data-free element requesting the allocation trace statistic for called methods grouped by their
 * class. It serializes to nothing: write is empty and the reader constructor reads no bytes, so
 * building an instance from a reader does not advance it.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the called method's class.
 */
public final class CreateCalledMethodStatisticByClass implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called method statistic by class for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledMethodStatisticByClass() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledMethodStatisticByClass(final ResourceReader reader) throws IOException {
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // The type check alone decides equality; null and other element types give false.
        return obj instanceof CreateCalledMethodStatisticByClass;
    }
    
    @Override
    public int hashCode() {
        // Hash of the constant description, identical for all instances as equals requires.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called method statistic by class for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
