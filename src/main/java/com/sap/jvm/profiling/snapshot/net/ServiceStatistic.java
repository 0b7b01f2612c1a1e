/*
 * Marker type for statistics mapping NetworkService keys to NetworkOperationsAndLatencies values.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ServiceStatistic extends ValueStatistic<NetworkService, NetworkOperationsAndLatencies>
{
    // tagging
}
