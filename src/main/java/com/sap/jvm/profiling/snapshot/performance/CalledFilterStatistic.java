package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * A filter statistic shows how often a call to a given method filter occurs
 */
public interface CalledFilterStatistic extends SelfAndTotalValueStatistic<FilterEntity, TimeAndDist> {

}
