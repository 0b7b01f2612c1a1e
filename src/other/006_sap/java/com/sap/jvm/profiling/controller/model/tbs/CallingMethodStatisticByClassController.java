/*
 * Calling-side table grouped by class, combining table, root-sensitive and calling-performance
 * contracts with T bound to itself.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByClassController extends
		TableResourceController, RootSensitiveController,
		CallingPerformanceController<CallingMethodStatisticByClassController> {

}
