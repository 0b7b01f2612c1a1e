/*
 * Tree form of the calling-method view, built on TypedTreeModel instead of a table.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

/**
 * Self-typed R keeps every filter result a calling-method tree controller.
 */
public interface CallingMethodTreeController extends TreeResourceController,
		RootSensitiveController, CallingAllocationController<TypedTreeModel, CallingMethodTreeController> {
	
}
