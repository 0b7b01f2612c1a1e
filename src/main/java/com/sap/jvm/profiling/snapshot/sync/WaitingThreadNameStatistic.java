/*
 * Statistic keyed by UTF8String with TimeAndCount values, declaring no members itself.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface WaitingThreadNameStatistic extends ValueStatistic<UTF8String, TimeAndCount> {

}
