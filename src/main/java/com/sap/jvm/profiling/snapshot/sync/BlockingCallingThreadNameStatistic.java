/*
 * Declares a self-and-total value statistic keyed by UTF8String with TimeAndCount values, adding
 * no members.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCallingThreadNameStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndCount> {
}
