package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 *	Statistic with association to {@link FilterEntity} entities.
 */
public interface CalledFilterStatistic extends SelfAndTotalValueStatistic<FilterEntity, NetworkOperations> {

}
