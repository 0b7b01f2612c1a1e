/*
 * Declares a column of TimeAndDist values that can also be read per component: wall, CPU and
 * sleeping time as long columns, plus two time-distribution columns.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface TimeAndDistColumn extends ObjectColumn<TimeAndDist> {
    LongValueColumn getTimeColumn();
    LongValueColumn getCpuTimeColumn();
    LongValueColumn getSleepingTimeColumn();
    TimeDistColumn getTimeDistributionColumn();
    TimeDistColumn getCpuTimeDistributionColumn();
}
