package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Calling thread statistic for time based sampling snapshots. Contains total time, self time, total invocations and self
 * invocations for each thread, referenced by thread id and name.
 *
 */
public interface CallingThreadIdStatistic extends SelfAndTotalValueStatistic<ThreadIdAndName, TimeAndDist> {
}
