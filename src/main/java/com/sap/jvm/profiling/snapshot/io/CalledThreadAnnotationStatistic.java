package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic regarding io operations by thread annotation.
 */
public interface CalledThreadAnnotationStatistic extends
    SelfAndTotalValueStatistic<UTF8String, IOOperations>, AnnotationAssociated {
}
