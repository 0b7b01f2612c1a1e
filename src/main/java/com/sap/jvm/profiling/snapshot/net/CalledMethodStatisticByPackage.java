package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link PackageName} entities.
 */
public interface CalledMethodStatisticByPackage extends SelfAndTotalValueStatistic<PackageName, NetworkOperations> {

}
