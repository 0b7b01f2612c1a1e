/*
 * Self-and-total statistic keyed by FilterEntity, whose self and total values are BytesAndObjects
 * counts.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledFilterStatistic extends SelfAndTotalValueStatistic<FilterEntity, BytesAndObjects>{
}
