/*
 * Table of method invocation statistics on the called side, with filtering methods returning this
 * same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface MethodInvocationStatisticController extends TableResourceController,
		CalledPerformanceController<MethodInvocationStatisticController> {
	
}
