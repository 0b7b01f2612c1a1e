/*
 * Requests the array length statistic for the calling side of the allocation trace. Carrying no
 * parameters, it compares by class, hashes its fixed description and has an empty encoding, so
 * write and the reader constructor leave the stream untouched.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Requests the array length statistic.
 */
public final class CreateCallingArrayLengthStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create calling array length statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCallingArrayLengthStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCallingArrayLengthStatistic(final ResourceReader reader) throws IOException {
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Matches any instance of this class; null yields false.
        return obj instanceof CreateCallingArrayLengthStatistic;
    }
    
    @Override
    public int hashCode() {
        // Constant across instances because toString returns fixed text.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "calling array length statistic for the allocation trace";
    }
    
    /**
     * Nothing to encode, and the reader constructor expects no bytes.
     */
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
