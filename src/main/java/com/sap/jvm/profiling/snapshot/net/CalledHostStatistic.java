package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link NetworkHost} entities.
 */
public interface CalledHostStatistic extends SelfAndTotalValueStatistic<NetworkHost, NetworkOperations> {

}
