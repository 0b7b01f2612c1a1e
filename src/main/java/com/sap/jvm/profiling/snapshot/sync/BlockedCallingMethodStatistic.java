/*
 * Self-and-total statistic keyed by MethodObject and holding TimeAndCount values, with nothing
 * further declared.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockedCallingMethodStatistic extends
		SelfAndTotalValueStatistic<MethodObject, TimeAndCount> {

}
