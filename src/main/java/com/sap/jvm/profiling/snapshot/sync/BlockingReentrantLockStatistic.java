/*
 * Declares a plain value statistic of TimeAndCount keyed by ReentrantLockObject.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockingReentrantLockStatistic extends ValueStatistic<ReentrantLockObject, TimeAndCount> {
}
