/*
 * Tree variant of the by-package view that joins tree, root-sensitive and called-performance
 * contracts, with T bound to this interface.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledMethodStatisticByPackageTreeController extends TreeResourceController, RootSensitiveController,
		CalledPerformanceController<CalledMethodStatisticByPackageTreeController> {
	
}
