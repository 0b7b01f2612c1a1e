package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * A {@link CalledFilterTreeController} supports transitive filtering, thread
 * and network information is fully reconstructed for called resources.
 * 
 */
public interface CalledFilterTreeController extends TreeResourceController,
		RootSensitiveController, CalledNetworkController<CalledFilterTreeController> {
}
