/*
 * Declares a self-and-total value statistic keyed by PackageName with TimeAndCount values, adding
 * no members.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCallingMethodStatisticByPackage extends SelfAndTotalValueStatistic<PackageName, TimeAndCount> {
}
