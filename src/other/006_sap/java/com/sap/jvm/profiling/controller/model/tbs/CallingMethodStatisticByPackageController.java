/*
 * Calling-side table grouped by package; filtering and inlining through
 * CallingPerformanceController return this same interface type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByPackageController extends
		TableResourceController, RootSensitiveController,
		CallingPerformanceController<CallingMethodStatisticByPackageController> {

}
