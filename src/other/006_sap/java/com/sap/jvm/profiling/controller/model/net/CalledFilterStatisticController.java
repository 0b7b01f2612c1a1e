package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * A {@link CalledFilterStatisticController} supports transitive filtering,
 * thread and network information is fully reconstructed for called resources.
 * 
 */
public interface CalledFilterStatisticController extends
		TableResourceController, RootSensitiveController,
		CalledNetworkController<CalledFilterStatisticController> {
}
