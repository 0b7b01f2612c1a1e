/*
 * Names a thread annotation statistic request for the allocation trace. The annotation slot is
 * stored and read back by the shared base class, and this class adds only its own tag and display
 * text.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.CreateThreadAnnotationStatisticBase;

import java.io.IOException;

public final class CreateThreadAnnotationStatistic extends CreateThreadAnnotationStatisticBase {

    /**
     * This tag differs from the calling-thread variant's tag, which keeps the two requests
     * distinct.
     */
    private static final String TAG = "create thread annotation statistic for the allocation trace";

    public String getTag() {
        return TAG;
    }

    public CreateThreadAnnotationStatistic(final int annotationSlot) {
        super(annotationSlot);
    }
    
    /** The reader constructor */
    public CreateThreadAnnotationStatistic(final ResourceReader resourceReader) throws IOException {
        super(resourceReader);
    }
    
    /** Converts this object to a string */
    public String toString() {
        return "thread annotation statistic for the allocation trace";
    }

}
