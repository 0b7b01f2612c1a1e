/*
 * Table of called-side thread-name statistics; filterByMethod and the inlining methods return this
 * interface again.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadNameStatisticController extends
		TableResourceController,
		CalledPerformanceController<CalledThreadNameStatisticController> {

}
