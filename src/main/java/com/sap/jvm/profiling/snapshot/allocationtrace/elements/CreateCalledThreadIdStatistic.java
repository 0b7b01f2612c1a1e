/*
 * Requests the allocation trace statistic grouped by called thread id. It holds no data: equals
 * accepts any instance of the same class, hashCode uses the constant toString text, and the
 * encoded form is empty on both the writing and the reading side.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by called thread id.
 */
public final class CreateCalledThreadIdStatistic implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called thread id statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledThreadIdStatistic() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledThreadIdStatistic(final ResourceReader reader) throws IOException {
        // Reads no fields since write emits none.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCalledThreadIdStatistic;
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called thread id statistic for the allocation trace";
    }
    
    /**
     * Left empty because the reader constructor consumes nothing, so any bytes written here would
     * throw the reading side out of step.
     */
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
