/*
 * Declares a plain value statistic of TimeAndCount keyed by SynchronizationEventId, without self
 * and total split.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockingEventStatistic extends ValueStatistic<SynchronizationEventId, TimeAndCount> {
}
