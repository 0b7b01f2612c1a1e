/*
 * Declares a plain value statistic of TimeAndCount keyed by MonitorObject, without self and total
 * split.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockingMonitorStatistic extends ValueStatistic<MonitorObject, TimeAndCount> {
}
