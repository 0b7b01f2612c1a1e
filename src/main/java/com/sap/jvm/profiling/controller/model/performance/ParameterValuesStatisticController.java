package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a parameter value statistic. Note that this is not a value set
 * resource but a result of restricting a hot spot by a conditon. The supported
 * sub-elements are thus the same as for the hotspot.
 * 
 *
 * 
 */
public interface ParameterValuesStatisticController extends TableResourceController,
        CalledPerformanceController<ParameterValuesStatisticController> {

}
