package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * As long as a {@link MethodFilter} has been selected, the
 * {@link CalledMethodTreeController} shows the inclusive trace starting from
 * that {@link MethodFilter} as a tree hierarchy.
 * 
 */
public interface CalledMethodTreeController extends TreeResourceController,
		RootSensitiveController,
		CalledNetworkController<CalledMethodTreeController> {
}
