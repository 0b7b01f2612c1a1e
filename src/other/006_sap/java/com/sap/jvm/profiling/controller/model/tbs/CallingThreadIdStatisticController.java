/*
 * Calling-side table of thread-id statistics; filtering and inlining return this same interface
 * type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadIdStatisticController extends
		TableResourceController,
		CallingPerformanceController<CallingThreadIdStatisticController> {
	
}
