/*
 * Declares a self-and-total statistic keyed by FilterEntity, with a BytesAndObjects value per key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledFilterStatistic extends SelfAndTotalValueStatistic<FilterEntity, BytesAndObjects> {

}
