/*
 * Declares a called-side table controller for parameter values that exposes its data as a
 * TypedTableModel through getModel.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ParameterValueStatisticController extends TableResourceController, CalledMethodParameterController<ParameterValueStatisticController> {

	public TypedTableModel getModel();
}
