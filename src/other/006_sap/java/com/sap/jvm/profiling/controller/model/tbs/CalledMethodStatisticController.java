package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for the statistic of called methods
 *
 */
public interface CalledMethodStatisticController extends TableResourceController, RootSensitiveController,
		CalledPerformanceController<CalledMethodStatisticController> {
	
}
