/*
 * Declares a self-and-total statistic keyed by UTF8String with BytesAndObjects values, which is
 * also associated with an annotation.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingThreadAnnotationStatistic extends
        SelfAndTotalValueStatistic<UTF8String, BytesAndObjects>, AnnotationAssociated {

}
