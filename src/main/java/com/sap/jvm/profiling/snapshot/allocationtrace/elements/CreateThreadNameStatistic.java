package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a thread name statistic for the allocation trace
 */
public final class CreateThreadNameStatistic implements ResourceNameElement {

    private static final String TAG = "create thread name statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * There is no state. Both the reader constructor and write are empty, so this element stores
     * no bytes.
     */
    public CreateThreadNameStatistic() {
    }

    /** The reader constructor */
    public CreateThreadNameStatistic(ResourceReader reader) throws IOException {
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        // Any two instances compare equal, since equality checks the class alone.
        return obj instanceof CreateThreadNameStatistic;
    }
    
    /** The hash code */
    public int hashCode() {
        // The constant toString text yields one shared hash, consistent with equals.
        return toString().hashCode();
    }
    /** Converts this object to a string */
    public String toString() {
        return "thread name statistic for the allocation trace";
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
    }

}
