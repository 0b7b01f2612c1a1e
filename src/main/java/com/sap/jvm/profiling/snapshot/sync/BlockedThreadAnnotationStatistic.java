/*
 * Plain value statistic keyed by UTF8String and holding TimeAndCount values, which also takes on
 * the AnnotationAssociated contract.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockedThreadAnnotationStatistic extends ValueStatistic<UTF8String, TimeAndCount>, AnnotationAssociated {

}
