package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a method parameter statistic for the allocation trace
 */
public final class CreateMethodParameterStatistic implements ResourceNameElement {

    private static final String TAG = "create method parameter statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Nothing is stored. The reader constructor consumes no bytes and write emits none, so the two
     * stay paired.
     */
    public CreateMethodParameterStatistic() {
    }

    /** The reader constructor */
    public CreateMethodParameterStatistic(ResourceReader reader) throws IOException {
    }

    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Equality ignores everything but the type, so all instances are equal.
        return obj instanceof CreateMethodParameterStatistic;
    }

    /** The hash code */
    public int hashCode() {
        // The fixed toString text gives all instances one hash, as the type-only equals requires.
        return toString().hashCode();
    }

    /** Converts this object to a string */
    public String toString() {
        return "method parameter statistic for the allocation trace";
    }

    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }
}
