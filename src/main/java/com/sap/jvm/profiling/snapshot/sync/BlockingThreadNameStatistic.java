/*
 * Declares a plain value statistic of TimeAndCount keyed by UTF8String, without self and total
 * split.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockingThreadNameStatistic extends ValueStatistic<UTF8String, TimeAndCount> {
}
