/*
 * Tree of filter-based called data. It is marked RootSensitiveController, and its chained filter
 * and selection calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CalledFilterTreeController extends TreeResourceController, RootSensitiveController,
							CalledAllocationController<TypedTreeModel, CalledFilterTreeController> {
}
