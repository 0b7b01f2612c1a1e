/*
 * Binds ValueStatistic to UTF8String and TimeAndDist and also mixes in AnnotationAssociated.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadAnnotationStatistic extends ValueStatistic<UTF8String, TimeAndDist>, AnnotationAssociated {

}
