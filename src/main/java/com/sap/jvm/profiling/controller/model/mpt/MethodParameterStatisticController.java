/*
 * Called-side table controller that exposes a RequestedMethodParameter; it is the return type of
 * both parameter statistic getters in CalledMethodParameterController.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface MethodParameterStatisticController
	extends
		TableResourceController,
		CalledMethodParameterController<TypedTableModel, MethodParameterStatisticController> {

	RequestedMethodParameter getRequestedMethodParameter();
}
