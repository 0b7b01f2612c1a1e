package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a calling method tree for the allocation trace
 */
public final class CreateCallingMethodTree implements ResourceNameElement {

    private static final String TAG = "create calling method tree for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * There is nothing to store. Reading and writing are both empty and must remain paired if
     * state is ever added.
     */
    public CreateCallingMethodTree() {
    }

    /** The reader constructor */
    public CreateCallingMethodTree(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // All instances are equal because only the type is checked.
        return obj instanceof CreateCallingMethodTree;
    }
    
    /** The hash code */
    public int hashCode() {
        // A constant string yields one hash for every instance, matching equals.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "calling method tree for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
