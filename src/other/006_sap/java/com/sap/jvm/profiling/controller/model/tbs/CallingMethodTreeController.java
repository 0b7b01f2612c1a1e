/*
 * Calling-side method tree combining tree, root-sensitive and calling-performance contracts, with
 * T bound to itself.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodTreeController extends TreeResourceController, RootSensitiveController,
		CallingPerformanceController<CallingMethodTreeController> {
	
}
