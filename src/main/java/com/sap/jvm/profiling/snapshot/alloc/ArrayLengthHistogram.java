/*
 * Declares a value statistic keyed by IntPair, holding a BytesAndObjects value per key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.util.pair.IntPair;

public interface ArrayLengthHistogram extends ValueStatistic<IntPair, BytesAndObjects> {

}
