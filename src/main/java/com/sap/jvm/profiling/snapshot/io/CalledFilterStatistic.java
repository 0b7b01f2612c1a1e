package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * A flat statistic for data of all (nested in the call hierarchy) running frameFilters categorized
 * by entity.
 */
public interface CalledFilterStatistic extends SelfAndTotalValueStatistic<FilterEntity, IOOperations> {
}
