package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.ValueSetResourceController;

/**
 * Controller for a detailed compiled vs interpreted method statistic resource.
 * <p>
 * See {@link DetailedCompiledVsInterpretedResource} for details.
 * 
 *
 * 
 */
public interface DetailedCompiledVsInterpretedController extends ValueSetResourceController,
        CalledPerformanceController<DetailedCompiledVsInterpretedController> {

}
