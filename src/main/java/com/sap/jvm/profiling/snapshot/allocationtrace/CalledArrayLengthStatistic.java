/*
 * Self-and-total statistic keyed by Integer, summing BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledArrayLengthStatistic extends SelfAndTotalValueStatistic<Integer, BytesAndObjects>{
}
