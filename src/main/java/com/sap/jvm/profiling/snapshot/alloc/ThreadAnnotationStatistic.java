package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic for allocation traces that computes the allocation per
 * thread annotation
 */
public interface ThreadAnnotationStatistic
    extends
    ValueStatistic<UTF8String, BytesAndObjects>,
    AnnotationAssociated {

}
