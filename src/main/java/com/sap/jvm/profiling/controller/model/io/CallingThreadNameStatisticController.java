/*
 * Memberless table controller that combines the table resource type with a calling-IO controller
 * over TypedTableModel, naming itself as the controller type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingThreadNameStatisticController
	extends
		TableResourceController,
		CallingIOController<TypedTableModel, CallingThreadNameStatisticController> {

}
