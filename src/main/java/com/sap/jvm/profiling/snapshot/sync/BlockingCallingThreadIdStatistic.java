/*
 * Declares a self-and-total value statistic keyed by ThreadIdAndName with TimeAndCount values,
 * adding no members.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCallingThreadIdStatistic extends SelfAndTotalValueStatistic<ThreadIdAndName, TimeAndCount> {
}
