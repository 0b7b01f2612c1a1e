package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a calling method statistic by package for the allocation trace
 */
public final class CreateCallingMethodStatisticByPackage implements ResourceNameElement {

    private static final String TAG = "create calling method statistic by package for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * There is no state. The reader constructor consumes nothing from the stream and write adds
     * nothing, so the two stay symmetric.
     */
    public CreateCallingMethodStatisticByPackage() {
    }

    /** The reader constructor */
    public CreateCallingMethodStatisticByPackage(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Any two instances of this class are equal, whatever their origin.
        return obj instanceof CreateCallingMethodStatisticByPackage;
    }
    
    /** The hash code */
    public int hashCode() {
        // The hash comes from the constant toString text, so all instances share it, as equals
        // requires.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "calling method statistic by package for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
