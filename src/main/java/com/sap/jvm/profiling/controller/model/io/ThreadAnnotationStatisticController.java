/*
 * Called-IO table controller that adds an int slot plus key and description strings;
 * IOSnapshotController obtains it by passing that slot.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ThreadAnnotationStatisticController
	extends
		TableResourceController,
		CalledIOController<TypedTableModel, ThreadAnnotationStatisticController> {

	int getSlot();

	String getKey();

	String getDescription();
}
