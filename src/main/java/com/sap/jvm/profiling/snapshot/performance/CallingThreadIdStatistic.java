package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic of the thread ids
 */
public interface CallingThreadIdStatistic extends SelfAndTotalValueStatistic<ThreadIdAndName, TimeAndDist> {

}
