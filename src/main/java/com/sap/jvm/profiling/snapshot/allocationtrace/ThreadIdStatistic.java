/*
 * Allocation statistic that maps ThreadIdAndName keys to summed BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadIdStatistic extends ValueStatistic<ThreadIdAndName,BytesAndObjects> {
}
