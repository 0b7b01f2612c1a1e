/*
 * Plain value statistic, without self and total split, keyed by SynchronizationEventId and holding
 * TimeAndCount values.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface BlockedEventStatistic extends ValueStatistic<SynchronizationEventId, TimeAndCount> {

}
