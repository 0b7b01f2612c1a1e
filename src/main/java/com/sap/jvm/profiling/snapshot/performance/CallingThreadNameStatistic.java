package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic of the thread names
 */
public interface CallingThreadNameStatistic extends SelfAndTotalValueStatistic<UTF8String, TimeAndDist> {

}
