package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

/**
 * Controller for the statistic of values for a method parameter
 */
public interface MethodParameterStatisticController extends TableResourceController,
		CalledPerformanceController<MethodParameterStatisticController> {
	/**
	 * The parameter this value statistic is for; one controller covers one parameter.
	 */
	RequestedMethodParameter getRequestedMethodParameter();
}
