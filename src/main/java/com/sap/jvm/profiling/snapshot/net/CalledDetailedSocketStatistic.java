package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.resource.SocketId;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * Statistic with association to {@link SocketId} entities and extra detailed
 * {@link NetworkDetails} information for further classification.
 */
public interface CalledDetailedSocketStatistic extends SelfTotalAndOtherValueStatistic<SocketId, NetworkOperations, NetworkDetails> {

}
