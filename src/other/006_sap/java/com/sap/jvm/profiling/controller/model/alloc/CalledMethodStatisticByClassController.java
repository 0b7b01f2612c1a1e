/*
 * Called-side method statistic grouped by class, shown as a table that implements
 * RootSensitiveController and supports all called-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledMethodStatisticByClassController extends TableResourceController, RootSensitiveController, CalledAllocationController<CalledMethodStatisticByClassController> {

}
