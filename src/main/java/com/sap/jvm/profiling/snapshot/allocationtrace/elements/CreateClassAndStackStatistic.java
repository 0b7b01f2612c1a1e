package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a class and stack statistic for the allocation trace
 */
public final class CreateClassAndStackStatistic implements ResourceNameElement {

    private static final String TAG = "create class and stack statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Stateless. The stream form is empty: nothing is read in the reader constructor and nothing
     * is written in write.
     */
    public CreateClassAndStackStatistic() {
    }

    /** The reader constructor */
    public CreateClassAndStackStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Only the type decides equality, so all instances match.
        return obj instanceof CreateClassAndStackStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // All instances hash the same constant string, which keeps hashing in line with equals.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "class and stack statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
