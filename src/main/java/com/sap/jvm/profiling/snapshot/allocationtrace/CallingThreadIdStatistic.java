/*
 * Self-and-total statistic that maps ThreadIdAndName keys to summed BytesAndObjects counts.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingThreadIdStatistic extends SelfAndTotalValueStatistic<ThreadIdAndName, BytesAndObjects> {
}
