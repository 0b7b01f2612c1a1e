/*
 * Self-and-total statistic keyed by PackageName and holding TimeAndCount values, with nothing
 * further declared.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCalledMethodStatisticByPackage
		extends
		SelfAndTotalValueStatistic<PackageName, TimeAndCount> {

}
