/*
 * Value-set view on the called side, binding T to itself so filtering returns this type again.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ValueSetResourceController;

public interface DetailedCompiledVsInterpretedController extends ValueSetResourceController,
		CalledPerformanceController<DetailedCompiledVsInterpretedController> {
}
