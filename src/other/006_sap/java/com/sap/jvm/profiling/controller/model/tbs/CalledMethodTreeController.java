package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for the call tree of called methods
 *
 */
public interface CalledMethodTreeController extends TreeResourceController, RootSensitiveController,
		CalledPerformanceController<CalledMethodTreeController> {
}
