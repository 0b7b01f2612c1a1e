package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Called method statistic by package name for time based sampling snapshot. Contains total time, self time, total invocations and self
 * invocations for each package name.
 *
 */
public interface CalledMethodStatisticByPackage extends SelfAndTotalValueStatistic<PackageName, TimeAndDist> {

}
