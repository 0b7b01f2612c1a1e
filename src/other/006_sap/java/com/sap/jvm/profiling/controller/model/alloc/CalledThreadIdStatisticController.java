/*
 * Called-side table by thread id that supports all called-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadIdStatisticController extends TableResourceController, CalledAllocationController<CalledThreadIdStatisticController> {

}
