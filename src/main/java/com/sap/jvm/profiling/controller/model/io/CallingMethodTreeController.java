/*
 * Same combination as the by-package tree variant: a memberless, root-sensitive tree resource that
 * is also a calling-IO controller over TypedTreeModel.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CallingMethodTreeController
	extends
		TreeResourceController,
		RootSensitiveController,
		CallingIOController<TypedTreeModel, CallingMethodTreeController> {

}
