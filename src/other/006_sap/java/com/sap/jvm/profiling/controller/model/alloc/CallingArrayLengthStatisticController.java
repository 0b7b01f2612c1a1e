/*
 * Calling-side table by array length that supports all calling-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingArrayLengthStatisticController extends
		TableResourceController, CallingAllocationController<CallingArrayLengthStatisticController> {

}
