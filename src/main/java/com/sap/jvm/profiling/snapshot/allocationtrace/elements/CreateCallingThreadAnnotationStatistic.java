package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/**
 * Creates a calling thread annotation statistic for the allocation trace
 */
public final class CreateCallingThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {

    private static final String TAG = "create calling thread annotation statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    /**
     * Only toString is overridden here. Equality, hashing and writing all come from the base
     * class, which receives the slot.
     */
    public CreateCallingThreadAnnotationStatistic(int annotationSlot) {
        super(annotationSlot);
    }
    
    /** The reader constructor */
    public CreateCallingThreadAnnotationStatistic(ResourceReader reader) 
            throws IOException {
        // Reading is left entirely to the base class; this class reads nothing of its own.
        super(reader);
    }
    
    /** Converts this object to a string */
    public String toString() {
        return "calling thread annotation statistic for the allocation trace";
    }

}
