package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic for allocation traces that computes the total number of allocated bytes
 * and allocated objects for each recorded thread name.
 */
public interface ThreadNameStatistic extends ValueStatistic<UTF8String, BytesAndObjects> {
    
}
