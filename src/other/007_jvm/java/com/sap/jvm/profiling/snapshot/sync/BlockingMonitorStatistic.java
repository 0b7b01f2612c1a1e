/*
 * Same type arguments as the blocked interface, kept as a distinct type.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockingMonitorStatistic extends ValueStatistic<MonitorObject, TimeAndCount> {

}
