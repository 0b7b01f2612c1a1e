package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link PackageName} entities.
 */
public interface CallingMethodStatisticByPackage extends SelfAndTotalValueStatistic<PackageName, NetworkOperations> {

}
