/*
 * Calling-side table of thread-name statistics, with the calling-performance T bound to this
 * interface.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadNameStatisticController extends
		TableResourceController,
		CallingPerformanceController<CallingThreadNameStatisticController> {
}
