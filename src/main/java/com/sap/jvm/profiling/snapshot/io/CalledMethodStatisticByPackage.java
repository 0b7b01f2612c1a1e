package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic regarding io operations by package.
 */
public interface CalledMethodStatisticByPackage extends
    SelfAndTotalValueStatistic<PackageName, IOOperations> {
}
