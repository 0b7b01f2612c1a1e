package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link ThreadNameStatisticController}s determine callees from a thread
 * name hotspot perspective.
 * 
 */
public interface ThreadNameStatisticController extends
		TableResourceController, CalledNetworkController<ThreadNameStatisticController> {

}
