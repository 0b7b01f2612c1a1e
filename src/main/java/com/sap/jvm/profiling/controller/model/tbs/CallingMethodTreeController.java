/*
 * Root-sensitive tree view returned by getSelectedCallingMethodTree in both performance families;
 * filter and inlining calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CallingMethodTreeController extends TreeResourceController, RootSensitiveController, CallingPerformanceController<TypedTreeModel, CallingMethodTreeController> {

}
