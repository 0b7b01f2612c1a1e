/*
 * Stateless request element asking for the array length statistic of the allocation trace. It
 * carries no data, so every instance equals every other and its serialized form is empty.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Requests the array length statistic.
 */
public final class CreateArrayLengthStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create array length statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateArrayLengthStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateArrayLengthStatistic(final ResourceReader reader) throws IOException {
        // Reads nothing, mirroring write; if write ever emits fields, they must be read here in
        // the same order.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateArrayLengthStatistic;
    }
    
    @Override
    public int hashCode() {
        // Hashes the fixed toString text, so all instances, which equals treats as equal, share
        // one hash code.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "array length statistic for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
