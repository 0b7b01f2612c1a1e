/*
 * Allocation statistic that maps IntPair keys to summed BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.util.pair.IntPair;

public interface ArrayLengthHistogram extends ValueStatistic<IntPair, BytesAndObjects>{
}
