/*
 * Histogram keyed by IntPair whose BytesAndObjects values carry both self and total sums.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.util.pair.IntPair;

public interface CalledArrayLengthHistogram extends
    SelfAndTotalValueStatistic<IntPair, BytesAndObjects> {
}
