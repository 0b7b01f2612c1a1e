package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Interface for a statistic over {@link NetworkHost}s and aggregated {@link NetworkOperationsAndLatencies}s.
 *
 */
public interface HostStatistic extends ValueStatistic<NetworkHost, NetworkOperationsAndLatencies> {
    // nothing to add
}
