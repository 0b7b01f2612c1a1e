package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Gc statistic for value curves.
 */
public interface GcValueStatistic extends
        ValueStatistic<Long, GcStatisticValue> {
  // no additional methods
}
