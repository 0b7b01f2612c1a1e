package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.resource.SocketId;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * Statistic with association to {@link SocketId} entities and extra detailed
 * {@link NetworkDetails} information for further classification.
 */
public interface DetailedSocketStatistic extends ValueStatistic<SocketId, NetworkOperationsAndDetails> {

}
