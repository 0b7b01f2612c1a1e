/*
 * Calling-side method statistic by package shown as a tree; it implements RootSensitiveController
 * and supports all calling-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByPackageTreeController extends
		TreeResourceController, RootSensitiveController,
		CallingAllocationController<CallingMethodStatisticByPackageTreeController> {

}
