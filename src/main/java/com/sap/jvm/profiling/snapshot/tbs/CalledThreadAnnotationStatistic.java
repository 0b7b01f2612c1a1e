package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Called thread annotation statistic for time based sampling snapshot.
 * Contains number of invocations and total and self time per thread annotation object.
 *
 */
public interface CalledThreadAnnotationStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndDist>,
    AnnotationAssociated {
}
