package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link NetworkConnection} entities.
 */
public interface CallingOpenSocketStatistic extends SelfAndTotalValueStatistic<NetworkConnection, NetworkOperations> {

}
