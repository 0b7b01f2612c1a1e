/*
 * Statistic that maps thread annotation strings to self and total time values, and that also
 * implements AnnotationAssociated.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledThreadAnnotationStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndDist>, AnnotationAssociated {

}
