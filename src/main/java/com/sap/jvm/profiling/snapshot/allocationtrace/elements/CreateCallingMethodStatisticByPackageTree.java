package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a calling method statistic by package tree for the allocation trace
 */
public final class CreateCallingMethodStatisticByPackageTree implements ResourceNameElement {

    private static final String TAG = "create calling method statistic by package tree for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * This element is stateless. Its serialized form is empty, since the reader constructor reads
     * nothing and write writes nothing.
     */
    public CreateCallingMethodStatisticByPackageTree() {
    }

    /** The reader constructor */
    public CreateCallingMethodStatisticByPackageTree(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Matching is by class only, so all instances compare equal.
        return obj instanceof CreateCallingMethodStatisticByPackageTree;
    }
    
    /** The hash code */
    public int hashCode() {
        // Hashing the fixed toString text gives one shared value, consistent with the class-only
        // equality.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "calling method statistic by package tree for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
