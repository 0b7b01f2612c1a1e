/*
 * Declares a plain UTF8String value statistic of TimeAndCount that is also AnnotationAssociated,
 * adding no members of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockingThreadAnnotationStatistic extends ValueStatistic<UTF8String, TimeAndCount>, AnnotationAssociated {
}
