/*
 * Table of called-side thread-id statistics whose filtering methods return this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadIdStatisticController extends TableResourceController,
		CalledPerformanceController<CalledThreadIdStatisticController> {

}
