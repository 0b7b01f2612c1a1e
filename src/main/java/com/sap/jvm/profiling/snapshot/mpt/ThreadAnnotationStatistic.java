package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic with association to thread annotation entities.
 */
public interface ThreadAnnotationStatistic extends ValueStatistic<UTF8String, InvocationsAndTime>, AnnotationAssociated {

}
