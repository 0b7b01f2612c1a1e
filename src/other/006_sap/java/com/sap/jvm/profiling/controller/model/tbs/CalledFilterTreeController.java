package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for the call tree below filtered methods
 *
 */
public interface CalledFilterTreeController extends TreeResourceController, RootSensitiveController,
			CalledPerformanceController<CalledFilterTreeController> {

}
