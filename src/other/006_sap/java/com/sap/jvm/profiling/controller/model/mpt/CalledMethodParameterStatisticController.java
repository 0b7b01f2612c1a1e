/*
 * Declares a called-side table controller for method parameter statistics that also returns the
 * RequestedMethodParameter it carries.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

public interface CalledMethodParameterStatisticController extends TableResourceController, CalledMethodParameterController<CalledMethodParameterStatisticController> {
	
	public RequestedMethodParameter getRequestedMethodParameter();
}
