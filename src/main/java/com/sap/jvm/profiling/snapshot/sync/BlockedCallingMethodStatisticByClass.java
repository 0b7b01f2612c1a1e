/*
 * Self-and-total statistic keyed by ClassObject and holding TimeAndCount values, with nothing
 * further declared.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockedCallingMethodStatisticByClass
		extends
		SelfAndTotalValueStatistic<ClassObject, TimeAndCount> {

}
