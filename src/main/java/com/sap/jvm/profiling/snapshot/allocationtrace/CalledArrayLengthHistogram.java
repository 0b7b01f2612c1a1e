/*
 * Self-and-total statistic keyed by IntPair, with BytesAndObjects as the value being summed.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.util.pair.IntPair;

public interface CalledArrayLengthHistogram extends SelfAndTotalValueStatistic<IntPair, BytesAndObjects>{
}
