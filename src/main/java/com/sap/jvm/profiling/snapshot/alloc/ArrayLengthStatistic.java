/*
 * Declares a value statistic keyed by Integer, with BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ArrayLengthStatistic extends ValueStatistic<Integer, BytesAndObjects> {

}
