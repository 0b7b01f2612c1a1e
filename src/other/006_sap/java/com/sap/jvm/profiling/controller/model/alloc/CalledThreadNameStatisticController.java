/*
 * Called-side table by thread name that supports all called-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadNameStatisticController extends TableResourceController, CalledAllocationController<CalledThreadNameStatisticController> {

}
