package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

/**
 * Controller for a parameter statistic. Note that this is not a value set
 * resource but a result of restricting a hot spot by a conditon. The supported
 * sub-elements are thus the same as for the hotspot.
 * 
 *
 * 
 */
public interface MethodParameterStatisticController extends TableResourceController,
        CalledPerformanceController<MethodParameterStatisticController> {

    /**
     * Returns the associated {@link RequestedMethodParameter} for which this
     * resource computes the statistic.
     * 
     * @return a non-null {@link RequestedMethodParameter}
     */
    public RequestedMethodParameter getRequestedMethodParameter();

}
