package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic for allocation traces that computes the total number allocated bytes and objects for each
 * to the allocation recorded thread.
 */
public interface ThreadIdStatistic extends ValueStatistic<ThreadIdAndName, BytesAndObjects> {
    
}
