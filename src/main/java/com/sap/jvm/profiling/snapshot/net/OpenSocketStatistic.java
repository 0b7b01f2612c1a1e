/*
 * Marker type for statistics mapping each NetworkConnection to NetworkOperationsAndLatencies
 * values.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface OpenSocketStatistic extends ValueStatistic<NetworkConnection, NetworkOperationsAndLatencies>
{
    // tagging
}
