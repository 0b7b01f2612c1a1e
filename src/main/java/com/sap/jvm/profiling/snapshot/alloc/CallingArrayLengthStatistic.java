/*
 * Declares a self-and-total statistic keyed by Integer, with BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingArrayLengthStatistic extends SelfAndTotalValueStatistic<Integer, BytesAndObjects> {

}
