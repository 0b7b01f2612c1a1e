/*
 * Self-and-total statistic that sums BytesAndObjects values per PackageName key.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingMethodStatisticByPackage extends SelfAndTotalValueStatistic<PackageName, BytesAndObjects>{
}
