/*
 * Declares a self-and-total statistic keyed by IntPair, with a BytesAndObjects value for each key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.util.pair.IntPair;

public interface CalledArrayLengthHistogram extends SelfAndTotalValueStatistic<IntPair, BytesAndObjects> {

}
