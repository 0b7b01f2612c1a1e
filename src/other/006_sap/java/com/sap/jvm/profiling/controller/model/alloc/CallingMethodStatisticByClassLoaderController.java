/*
 * Calling-side method statistic grouped by class loader, shown as a table that implements
 * RootSensitiveController and supports all calling-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByClassLoaderController extends
		TableResourceController, RootSensitiveController,
		CallingAllocationController<CallingMethodStatisticByClassLoaderController> {

}
