package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * <p>
 * A {@link SocketLatencyStatisticController} supports finding socket latency
 * hotspots on a socket level.
 * 
 */
public interface SocketLatencyStatisticController extends TableResourceController,
CalledNetworkController<SocketLatencyStatisticController>{


}
