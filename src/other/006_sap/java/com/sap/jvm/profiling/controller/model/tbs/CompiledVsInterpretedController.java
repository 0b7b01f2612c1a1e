/*
 * Value-set view on the called side; filterByMethod and the inlining methods return this same
 * controller type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ValueSetResourceController;

public interface CompiledVsInterpretedController extends ValueSetResourceController, 
		CalledPerformanceController<CompiledVsInterpretedController> {
	
}
