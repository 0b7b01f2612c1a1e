/*
 * Table of called methods grouped by package, binding the called-performance T to itself so
 * filtering returns this type again.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledMethodStatisticByPackageController extends
		TableResourceController, RootSensitiveController,
		CalledPerformanceController<CalledMethodStatisticByPackageController> {

}
