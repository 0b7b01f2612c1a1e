package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for the statistic of parameter values
 *
 */
public interface ParameterValueStatisticController extends TableResourceController,
		CalledPerformanceController<ParameterValueStatisticController> {
}
