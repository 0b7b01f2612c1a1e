package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * As long as a {@link MethodFilter} has been selected, the
 * {@link CallingMethodTreeController} shows the inclusive trace ending with that
 * {@link MethodFilter}.
 * 
 */
public interface CallingMethodTreeController extends TreeResourceController,
		RootSensitiveController,
		CallingNetworkController<CallingMethodTreeController> {
}
