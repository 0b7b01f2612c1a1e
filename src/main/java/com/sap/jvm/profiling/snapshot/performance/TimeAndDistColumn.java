/*
 * Column of TimeAndDist objects that also exposes one long column for each scalar time and one
 * TimeDistColumn for each distribution, matching TimeAndDist's getters.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface TimeAndDistColumn extends ObjectColumn<TimeAndDist> {
    LongValueColumn getTimeColumn();
    LongValueColumn getCpuTimeColumn();
    LongValueColumn getSleepingTimeColumn();
    TimeDistColumn getTimeDistributionColumn();
    TimeDistColumn getCpuTimeDistributionColumn();
}
