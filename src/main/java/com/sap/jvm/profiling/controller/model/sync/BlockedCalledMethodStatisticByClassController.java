/*
 * Declares a table controller with no members of its own, combining TableResourceController,
 * RootSensitiveController and CalledSynchronizationController, the last typed by TypedTableModel
 * and by this interface.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockedCalledMethodStatisticByClassController extends TableResourceController, RootSensitiveController,
		CalledSynchronizationController<TypedTableModel, BlockedCalledMethodStatisticByClassController> {

}
