package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link NetworkService} entities.
 */
public interface CalledServiceStatistic extends SelfAndTotalValueStatistic<NetworkService, NetworkOperations> {

}
