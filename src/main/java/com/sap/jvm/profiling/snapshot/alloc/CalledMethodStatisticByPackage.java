/*
 * Declares a self-and-total statistic keyed by PackageName, with a BytesAndObjects value per key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledMethodStatisticByPackage extends SelfAndTotalValueStatistic<PackageName, BytesAndObjects> {

}
