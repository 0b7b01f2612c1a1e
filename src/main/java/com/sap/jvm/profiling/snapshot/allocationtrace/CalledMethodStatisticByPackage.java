/*
 * Self-and-total statistic that groups BytesAndObjects values under PackageName keys.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledMethodStatisticByPackage extends SelfAndTotalValueStatistic<PackageName, BytesAndObjects>{
}
