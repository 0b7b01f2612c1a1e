package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link ThreadIdAndName} entities.
 */
public interface CallingThreadIdStatistic extends SelfAndTotalValueStatistic<ThreadIdAndName, NetworkOperations> {

}
