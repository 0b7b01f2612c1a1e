/*
 * Self-and-total statistic over UTF8String keys summing BytesAndObjects values, which is also
 * AnnotationAssociated through its second super-interface.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingThreadAnnotationStatistic  extends SelfAndTotalValueStatistic<UTF8String,BytesAndObjects>, AnnotationAssociated {
}
