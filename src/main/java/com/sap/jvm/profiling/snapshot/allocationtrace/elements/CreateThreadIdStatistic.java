package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a thread id statistic for the allocation trace
 */
public final class CreateThreadIdStatistic implements ResourceNameElement {

    private static final String TAG = "create thread id statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Stateless. The reader constructor reads nothing and write writes nothing; adding state means
     * changing both.
     */
    public CreateThreadIdStatistic() {
    }

    /** The reader constructor */
    public CreateThreadIdStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Only the type is compared, so all instances are equal.
        return obj instanceof CreateThreadIdStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // The hash is taken from fixed text, so it is the same for every instance, as equals
        // demands.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "thread id statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
