package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for the statistic below
 * filtered methods
 *
 */
public interface CalledFilterStatisticController extends TableResourceController, RootSensitiveController,
		CalledPerformanceController<CalledFilterStatisticController> {

}
