package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.ValueSetResourceController;

/**
 * Controller for a compiled vs interpreted method statistic resource.
 * <p>
 * See {@link CompiledVsInterpretedResource} for details.
 * 
 *
 * 
 */
public interface CompiledVsInterpretedController extends ValueSetResourceController,
        CalledPerformanceController<CompiledVsInterpretedController> {

}
