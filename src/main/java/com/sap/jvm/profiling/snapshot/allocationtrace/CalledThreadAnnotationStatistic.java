/*
 * Self-and-total statistic keyed by UTF8String that sums BytesAndObjects values and is also
 * AnnotationAssociated through its second super-interface.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledThreadAnnotationStatistic extends SelfAndTotalValueStatistic<UTF8String,BytesAndObjects>, AnnotationAssociated {
}
