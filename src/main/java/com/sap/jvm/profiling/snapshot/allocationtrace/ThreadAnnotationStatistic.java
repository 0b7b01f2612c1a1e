/*
 * Allocation statistic that maps UTF8String keys to BytesAndObjects values and is also
 * AnnotationAssociated.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadAnnotationStatistic extends ValueStatistic<UTF8String,BytesAndObjects>,AnnotationAssociated {
}
