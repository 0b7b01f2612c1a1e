/*
 * Statistic mapping each network connection to its network operations and latencies.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface SocketStatistic extends ValueStatistic<NetworkConnection, NetworkOperationsAndLatencies> {

}
