/*
 * Self-and-total statistic keyed by ClassLoaderObject and holding TimeAndCount values, with
 * nothing further declared here.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCalledMethodStatisticByClassLoader
		extends
		SelfAndTotalValueStatistic<ClassLoaderObject, TimeAndCount> {

}
