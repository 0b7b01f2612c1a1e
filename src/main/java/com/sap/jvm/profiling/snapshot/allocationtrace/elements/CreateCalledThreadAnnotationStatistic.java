package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

/**
 * Element for creating a thread annotation statistic for the called method.
 */
public final class CreateCalledThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called thread annotation statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     * 
     * @param annotationSlot
     *            Slot of the annotation that should be used for statistics.
     */
    public CreateCalledThreadAnnotationStatistic(final int annotationSlot) {
        // The slot is handed to the base class, which holds all state of this element.
        super(annotationSlot);
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledThreadAnnotationStatistic(final ResourceReader reader) throws IOException {
        // All decoding is left to CreateThreadAnnotationStatisticBase.
        super(reader);
    }
    
    @Override
    public String toString() {
        // Only the description is specific here. Equality, hashing and serialization are inherited
        // from the base class.
        return "called thread annotation statistic for the allocation trace";
    }
    
}
