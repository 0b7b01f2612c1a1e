/*
 * Self-and-total statistic that maps UTF8String keys to summed BytesAndObjects counts.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingThreadNameStatistic extends SelfAndTotalValueStatistic<UTF8String, BytesAndObjects>{
}
