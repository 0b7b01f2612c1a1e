/*
 * Declares a table controller over CalledSynchronizationController, typed by TypedTableModel and
 * itself, that reports an int slot plus a String key and description, without
 * RootSensitiveController.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockedCalledThreadAnnotationStatisticController extends TableResourceController,
		CalledSynchronizationController<TypedTableModel, BlockedCalledThreadAnnotationStatisticController> {

	public int getSlot();

	public String getKey();

	public String getDescription();

}
