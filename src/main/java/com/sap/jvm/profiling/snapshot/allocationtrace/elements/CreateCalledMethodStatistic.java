/*
 * Stateless request for the allocation trace statistic grouped by called method. Since it has no
 * fields, every instance equals every other, the hash is taken from the fixed description, and the
 * serialized form is empty in both directions.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the called method.
 */
public final class CreateCalledMethodStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called method statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledMethodStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledMethodStatistic(final ResourceReader reader) throws IOException {
        // Nothing to read, matching the empty write below; both must change together if the
        // element gains data.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCalledMethodStatistic;
    }
    
    @Override
    public int hashCode() {
        // Equal instances share this hash because toString is constant.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called method statistic for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
