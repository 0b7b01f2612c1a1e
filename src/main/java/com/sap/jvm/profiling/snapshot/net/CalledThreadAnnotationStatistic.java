package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to thread annotation entities.
 */
public interface CalledThreadAnnotationStatistic extends SelfAndTotalValueStatistic<UTF8String, NetworkOperations>, AnnotationAssociated {

}
