/*
 * Value statistic keyed by GcEventId, holding GcEventStatisticValue values.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface GcEventValueStatistic extends ValueStatistic<GcEventId, GcEventStatisticValue> {

}
