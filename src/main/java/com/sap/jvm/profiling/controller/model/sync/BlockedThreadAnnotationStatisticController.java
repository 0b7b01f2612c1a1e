/*
 * Declares a table controller over CalledSynchronizationController, typed by TypedTableModel and
 * by itself, that reports an int slot plus a String key and description.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockedThreadAnnotationStatisticController extends TableResourceController,
		CalledSynchronizationController<TypedTableModel, BlockedThreadAnnotationStatisticController> {

	public int getSlot();

	public String getKey();

	public String getDescription();

}
