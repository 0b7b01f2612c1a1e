/*
 * Fixes ValueStatistic's type arguments to UTF8String and TimeAndDist and mixes in
 * AnnotationAssociated, declaring no members of its own.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadAnnotationStatistic extends ValueStatistic<UTF8String, TimeAndDist>, AnnotationAssociated {
}
