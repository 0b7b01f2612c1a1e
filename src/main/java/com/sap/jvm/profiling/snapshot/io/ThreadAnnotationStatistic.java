package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic with the (additional) IO Operations accumulated for the threads.
 * <p>
 * The aggregation details are stored in an {@link AnnotationFrame} 
 * which can be obtained via {@link #getAnnotationFrame()}.
 *
 */
public interface ThreadAnnotationStatistic extends 
        ValueStatistic<UTF8String, IOOperations>,AnnotationAssociated {

    // inherited
}
