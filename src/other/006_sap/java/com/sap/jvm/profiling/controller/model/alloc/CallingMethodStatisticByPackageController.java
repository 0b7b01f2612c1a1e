/*
 * Calling-side method statistic grouped by package, shown as a table that implements
 * RootSensitiveController and supports all calling-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByPackageController extends
		TableResourceController, RootSensitiveController,
		CallingAllocationController<CallingMethodStatisticByPackageController> {

}
