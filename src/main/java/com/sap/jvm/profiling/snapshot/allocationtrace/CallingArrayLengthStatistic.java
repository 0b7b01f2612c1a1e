/*
 * Self-and-total statistic whose keys are Integer values and whose sums are BytesAndObjects.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingArrayLengthStatistic extends SelfAndTotalValueStatistic<Integer, BytesAndObjects>{
}
