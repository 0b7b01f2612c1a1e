/*
 * Allocation statistic that maps Integer keys to summed BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ArrayLengthStatistic extends ValueStatistic<Integer, BytesAndObjects>{
}
