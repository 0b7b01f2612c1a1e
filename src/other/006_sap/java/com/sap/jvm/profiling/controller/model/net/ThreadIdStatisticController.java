package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link ThreadIdStatisticController}s determine callees from a thread.id
 * hotspot perspective.
 * 
 */
public interface ThreadIdStatisticController extends TableResourceController,
CalledNetworkController<ThreadIdStatisticController> {
}
