package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.util.pair.IntPair;

/**
 * histogram for array length values
 */
public interface ArrayLengthHistogram extends
    ValueStatistic<IntPair, BytesAndObjects> {
}
