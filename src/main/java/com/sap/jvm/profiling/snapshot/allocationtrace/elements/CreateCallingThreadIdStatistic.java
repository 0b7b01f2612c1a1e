package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a calling thread id statistic for the allocation trace
 */
public final class CreateCallingThreadIdStatistic implements ResourceNameElement {

    private static final String TAG = "create calling thread id statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Stateless. The reader constructor reads nothing and write writes nothing, so the stored form
     * of this element is empty.
     */
    public CreateCallingThreadIdStatistic() {
    }

    /** The reader constructor */
    public CreateCallingThreadIdStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Equality checks the type only, so any two instances are equal.
        return obj instanceof CreateCallingThreadIdStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // The hash is taken from the fixed toString text, giving all instances the same value, as
        // equals requires.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "calling thread id statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
