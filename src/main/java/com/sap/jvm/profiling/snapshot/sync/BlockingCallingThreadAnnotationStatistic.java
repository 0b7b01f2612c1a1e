/*
 * Declares a self-and-total UTF8String statistic of TimeAndCount values that is also
 * AnnotationAssociated, adding no members of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCallingThreadAnnotationStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndCount>, AnnotationAssociated {
}
