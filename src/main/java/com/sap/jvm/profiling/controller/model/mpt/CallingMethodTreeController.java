/*
 * Memberless, root-sensitive tree resource on the calling side: a CallingMethodParameterController
 * over TypedTreeModel with itself as the resource controller type.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CallingMethodTreeController
	extends
		TreeResourceController,
		RootSensitiveController,
		CallingMethodParameterController<TypedTreeModel, CallingMethodTreeController> {

}
