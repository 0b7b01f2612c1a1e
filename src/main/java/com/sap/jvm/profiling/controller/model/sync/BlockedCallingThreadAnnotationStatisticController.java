/*
 * Declares a table controller over CallingSynchronizationController, typed by TypedTableModel and
 * by itself, that reports an int slot plus a String key and description, without
 * RootSensitiveController.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockedCallingThreadAnnotationStatisticController extends TableResourceController,
		CallingSynchronizationController<TypedTableModel, BlockedCallingThreadAnnotationStatisticController> {

	public int getSlot();

	public String getKey();

	public String getDescription();

}
