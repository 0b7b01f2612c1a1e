/*
 * Self-and-total statistic whose keys are IntPair values and whose summed values are
 * BytesAndObjects.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.util.pair.IntPair;

public interface CallingArrayLengthHistogram extends SelfAndTotalValueStatistic<IntPair, BytesAndObjects>{
}
