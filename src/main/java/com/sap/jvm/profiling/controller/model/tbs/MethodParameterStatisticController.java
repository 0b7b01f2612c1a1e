/*
 * Table view in the Called family that also exposes a RequestedMethodParameter; filter and
 * inlining calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface MethodParameterStatisticController extends TableResourceController, CalledPerformanceController<TypedTableModel, MethodParameterStatisticController> {

	RequestedMethodParameter getRequestedMethodParameter();
}
