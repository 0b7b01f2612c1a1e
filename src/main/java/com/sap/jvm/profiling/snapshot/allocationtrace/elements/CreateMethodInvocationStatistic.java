package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a method invocation statistic for the allocation trace
 */
public final class CreateMethodInvocationStatistic implements ResourceNameElement {

    private static final String TAG = "create method invocation statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Stateless element. Reading and writing are both no-ops and must stay symmetric if fields are
     * added.
     */
    public CreateMethodInvocationStatistic() {
    }

    /** The reader constructor */
    public CreateMethodInvocationStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Instances are compared by class only and so are always equal to each other.
        return obj instanceof CreateMethodInvocationStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // A constant string gives every instance the same hash, consistent with equals.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "method invocation statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
