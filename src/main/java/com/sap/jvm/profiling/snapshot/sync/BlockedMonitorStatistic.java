/*
 * Plain value statistic keyed by MonitorObject and holding TimeAndCount values, with no members of
 * its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockedMonitorStatistic extends ValueStatistic<MonitorObject, TimeAndCount> {

}
