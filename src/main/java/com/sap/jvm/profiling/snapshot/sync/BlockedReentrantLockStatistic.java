/*
 * Plain value statistic keyed by ReentrantLockObject and holding TimeAndCount values.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockedReentrantLockStatistic extends ValueStatistic<ReentrantLockObject, TimeAndCount> {

}
