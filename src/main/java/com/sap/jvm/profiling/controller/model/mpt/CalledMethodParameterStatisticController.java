/*
 * Called-side table controller that exposes a RequestedMethodParameter. Passing itself as the
 * second type argument requires it to be a ResourceController of TypedTableModel.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledMethodParameterStatisticController
	extends
		TableResourceController,
		CalledMethodParameterController<TypedTableModel, CalledMethodParameterStatisticController> {

	RequestedMethodParameter getRequestedMethodParameter();

}
