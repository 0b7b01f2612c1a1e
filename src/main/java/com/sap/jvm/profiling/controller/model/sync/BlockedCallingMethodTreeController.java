/*
 * Declares a tree controller with no members of its own, combining TreeResourceController,
 * RootSensitiveController and CallingSynchronizationController, typed by TypedTreeModel and this
 * interface.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface BlockedCallingMethodTreeController extends TreeResourceController, RootSensitiveController,
		CallingSynchronizationController<TypedTreeModel, BlockedCallingMethodTreeController> {

}
