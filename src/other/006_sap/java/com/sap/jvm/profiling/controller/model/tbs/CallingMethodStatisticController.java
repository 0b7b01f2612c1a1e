/*
 * Calling-side method table that is root-sensitive; filterByMethod and the inlining methods return
 * this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticController extends TableResourceController, RootSensitiveController,
		CallingPerformanceController<CallingMethodStatisticController> {
	
}
