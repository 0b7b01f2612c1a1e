/*
 * Self-and-total statistic keyed by FilterEntity and holding TimeAndCount values, with no members
 * of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockedCalledFilterStatistic extends
		SelfAndTotalValueStatistic<FilterEntity, TimeAndCount> {

}
