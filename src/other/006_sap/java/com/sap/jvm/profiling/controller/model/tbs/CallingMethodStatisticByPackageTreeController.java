/*
 * Tree variant of the calling-side by-package view, joining tree, root-sensitive and
 * calling-performance contracts with T bound to itself.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByPackageTreeController extends TreeResourceController, RootSensitiveController,
		CallingPerformanceController<CallingMethodStatisticByPackageTreeController> {
	
}
