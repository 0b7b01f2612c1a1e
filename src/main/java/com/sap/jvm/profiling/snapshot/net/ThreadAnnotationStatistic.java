/*
 * Statistic mapping thread annotation strings to network operations, also bound to an annotation
 * slot through AnnotationAssociated.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadAnnotationStatistic extends ValueStatistic<UTF8String, NetworkOperations>, AnnotationAssociated {
	
}
