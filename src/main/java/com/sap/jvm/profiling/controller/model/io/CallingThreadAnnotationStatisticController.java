/*
 * Calling-IO table controller over TypedTableModel that adds an int slot number, a key string and
 * a description string to the inherited table role.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingThreadAnnotationStatisticController
	extends
		TableResourceController,
		CallingIOController<TypedTableModel, CallingThreadAnnotationStatisticController> {

	int getSlot();

	String getKey();

	String getDescription();
}
