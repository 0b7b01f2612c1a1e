/*
 * Marker type for statistics mapping NetworkLatencyId keys to NetworkLatencies values, without
 * operation counts.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.resource.NetworkLatencyId;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface SocketLatencyStatistic extends ValueStatistic<NetworkLatencyId, NetworkLatencies>
{
    // tagging
}
