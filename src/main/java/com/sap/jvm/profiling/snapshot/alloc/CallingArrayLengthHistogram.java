package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.util.pair.IntPair;

/**
 * value statistic from {@link IntPair} to {@link BytesAndObjects}
 * with self and total sums.
 */
public interface CallingArrayLengthHistogram extends
    SelfAndTotalValueStatistic<IntPair, BytesAndObjects> {
}
