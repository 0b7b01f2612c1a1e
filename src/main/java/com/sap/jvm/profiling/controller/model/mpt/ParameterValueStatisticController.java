/*
 * Called-side table controller that redeclares the inherited getModel with @Override, pinning its
 * result type to TypedTableModel.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ParameterValueStatisticController
	extends
		TableResourceController,
		CalledMethodParameterController<TypedTableModel, ParameterValueStatisticController> {

	@Override
	TypedTableModel getModel();

}
