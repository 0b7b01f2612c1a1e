package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a calling thread name statistic for the allocation trace
 */
public final class CreateCallingThreadNameStatistic implements ResourceNameElement {

    private static final String TAG = "create calling thread name statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * This element holds no fields. Its reader constructor and write are both empty and must
     * change together.
     */
    public CreateCallingThreadNameStatistic() {
    }

    /** The reader constructor */
    public CreateCallingThreadNameStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Two instances are always equal, since only the class is compared.
        return obj instanceof CreateCallingThreadNameStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // The constant toString text gives a single shared hash, consistent with the class-only
        // equals.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "calling thread name statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
