/*
 * Requests the array length statistic for the called side of the allocation trace as a data-free
 * element. Because it carries no state, equality is decided by class alone, and its wire form is
 * empty, so reading and writing consume and produce nothing.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Requests the array length statistic.
 */
public final class CreateCalledArrayLengthStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called array length statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledArrayLengthStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledArrayLengthStatistic(final ResourceReader reader) throws IOException {
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCalledArrayLengthStatistic;
    }
    
    @Override
    public int hashCode() {
        // Derived from the constant description, so equal instances always get the same hash.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called array length statistic for the allocation trace";
    }
    
    /**
     * Empty because the reader constructor reads no bytes, so anything written here would be left
     * unread.
     */
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
