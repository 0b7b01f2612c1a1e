/*
 * Tree of called methods. It is marked RootSensitiveController, and its chained filter and
 * selection calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CalledMethodTreeController extends TreeResourceController, RootSensitiveController,
						CalledAllocationController<TypedTreeModel, CalledMethodTreeController> {
}
