/*
 * Memberless table controller and calling-IO controller over TypedTableModel that names itself as
 * the controller type; unlike the method variants, it is not root-sensitive.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingOpenFileStatisticController
	extends
		TableResourceController,
		CallingIOController<TypedTableModel, CallingOpenFileStatisticController> {

}
