/*
 * Fixes ValueStatistic's type arguments to MonitorObject and TimeAndCount, adding no members.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockedMonitorStatistic  extends ValueStatistic<MonitorObject, TimeAndCount> {

}
