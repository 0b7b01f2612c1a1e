package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * A statistic containing a self and total time and a number if invocations for configurable filters
 *
 */
public interface CalledFilterStatistic extends SelfAndTotalValueStatistic<FilterEntity, TimeAndDist> {

}
