/*
 * Declares no members of its own. It joins the tree resource, root-sensitive and calling-IO
 * controller types, and binds the calling-IO side to TypedTreeModel and to this interface itself.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CallingMethodStatisticByPackageTreeController
	extends
		TreeResourceController,
		RootSensitiveController,
		CallingIOController<TypedTreeModel, CallingMethodStatisticByPackageTreeController> {

}
