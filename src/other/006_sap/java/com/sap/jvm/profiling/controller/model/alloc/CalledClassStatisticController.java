/*
 * Table view by allocated class on the called side, supporting all called-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledClassStatisticController extends TableResourceController, CalledAllocationController<CalledClassStatisticController> {

}
