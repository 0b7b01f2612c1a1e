/*
 * Called-side table controller that carries an int slot plus key and description strings; both the
 * snapshot controller and the selected-row getter obtain it by slot.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ThreadAnnotationStatisticController
	extends
		TableResourceController,
		CalledMethodParameterController<TypedTableModel, ThreadAnnotationStatisticController> {

	int getSlot();

	String getKey();

	String getDescription();
}
