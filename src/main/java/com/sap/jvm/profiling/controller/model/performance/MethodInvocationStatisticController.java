package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for by method invocation statistic resource.
 * <p>
 * See {@link MethodInvocationStatisticResource} for details.
 * 
 *
 * 
 * 
 * 
 */
public interface MethodInvocationStatisticController extends TableResourceController,
        CalledPerformanceController<MethodInvocationStatisticController> {

}
