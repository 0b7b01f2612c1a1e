/*
 * Declares no members of its own. It joins the table resource, root-sensitive and calling-IO
 * controller types, with TypedTableModel as the model type and itself as the controller type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingMethodStatisticController
	extends
		TableResourceController,
		RootSensitiveController,
		CallingIOController<TypedTableModel, CallingMethodStatisticController> {

}
