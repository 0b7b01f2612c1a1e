package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic of all the possible values in a parameter for the allocation trace
 */
public final class CreateParameterValuesStatistic implements ResourceNameElement {

    private static final String TAG = "create parameter values statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * No fields exist. The serialized form is empty, because nothing is read by the reader
     * constructor and nothing is written by write.
     */
    public CreateParameterValuesStatistic() {
    }

    /** The reader constructor */
    public CreateParameterValuesStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Every instance equals every other, since only the class is checked.
        return obj instanceof CreateParameterValuesStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // Hashing the constant toString text keeps the hash identical across instances, matching
        // equals.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "parameter values statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
