package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Calling thread statistic by thread name for time based sampling snapshots. Contains total time, self time, total
 * invocations and self invocations for each thread name.
 *
 */
public interface CallingThreadNameStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndDist> {
}
