package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a calling method statistic by class loader for the allocation trace
 */
public final class CreateCallingMethodStatisticByClassLoader implements ResourceNameElement {

    private static final String TAG = "create calling method statistic by class loader for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Instances hold no state, so any two are interchangeable. The reader constructor reads
     * nothing and write emits nothing; the two must stay in step.
     */
    public CreateCallingMethodStatisticByClassLoader() {
    }

    /** The reader constructor */
    public CreateCallingMethodStatisticByClassLoader(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Equality goes by type alone, so every instance equals every other.
        return obj instanceof CreateCallingMethodStatisticByClassLoader;
    }
    
    /** The hash code */
    public int hashCode() {
        // Every instance hashes the same fixed text, which keeps hashing consistent with the
        // type-only equality.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "calling method statistic by class loader for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
