package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Calling thread annotation statistic for time based sampling snapshots.
 * Contains number of invocations and total and self time per thread annotation object.
 *
 */
public interface CallingThreadAnnotationStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndDist>,
    AnnotationAssociated {
}
