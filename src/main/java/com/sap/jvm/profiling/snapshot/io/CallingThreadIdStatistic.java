package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic regarding io operations by thread id and name.
 */
public interface CallingThreadIdStatistic extends
    SelfAndTotalValueStatistic<ThreadIdAndName, IOOperations> {
}
