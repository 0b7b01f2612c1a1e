package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a class statistic for the allocation trace
 */
public final class CreateClassStatistic implements ResourceNameElement {

    private static final String TAG = "create class statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * There is no state. The reader constructor reads nothing, matching write, which emits
     * nothing.
     */
    public CreateClassStatistic() {
    }

    public CreateClassStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Any instance equals any other, because only the type is tested.
        return obj instanceof CreateClassStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // The hash comes from the fixed toString text, so it is shared, as type-only equality
        // needs.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "class statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
