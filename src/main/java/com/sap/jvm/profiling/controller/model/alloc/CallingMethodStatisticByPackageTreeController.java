package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

/*
 * Return controller for allocations call relation
 */
public interface CallingMethodStatisticByPackageTreeController extends
		TreeResourceController, RootSensitiveController, CallingAllocationController<TypedTreeModel, CallingMethodStatisticByPackageTreeController> {

}
