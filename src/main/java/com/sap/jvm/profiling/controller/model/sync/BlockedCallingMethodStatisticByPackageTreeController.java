/*
 * Declares a tree controller with no members of its own, combining TreeResourceController,
 * RootSensitiveController and CallingSynchronizationController, the last typed by TypedTreeModel
 * and by this interface.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface BlockedCallingMethodStatisticByPackageTreeController
		extends TreeResourceController, RootSensitiveController,
		CallingSynchronizationController<TypedTreeModel, BlockedCallingMethodStatisticByPackageTreeController> {

}
