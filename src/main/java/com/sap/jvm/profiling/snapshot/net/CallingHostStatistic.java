package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link NetworkHost} entities.
 */
public interface CallingHostStatistic extends SelfAndTotalValueStatistic<NetworkHost, NetworkOperations> {

}
