/*
 * Root-sensitive tree view presenting a TypedTreeModel, returned by
 * asCalledMethodStatisticByPackageTree; filter and inlining calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CalledMethodStatisticByPackageTreeController extends TreeResourceController, RootSensitiveController, CalledPerformanceController<TypedTreeModel, CalledMethodStatisticByPackageTreeController> {

}
