/*
 * Requests the allocation trace statistic grouped by calling method, as an element with no data.
 * Equality depends on class alone and the hash on the constant description. The encoded form is
 * empty, so reading and writing do nothing with the stream.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the calling method.
 */
public final class CreateCallingMethodStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create calling method statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCallingMethodStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCallingMethodStatistic(final ResourceReader reader) throws IOException {
        // The reader is unused, matching the empty write below.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Null and other element types give false.
        return obj instanceof CreateCallingMethodStatistic;
    }
    
    @Override
    public int hashCode() {
        // Hash of fixed text, so equal instances always agree.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "calling method statistic for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
