package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

/**
 * Controller for a package tree. 
 *
 */
public interface CallingMethodStatisticByPackageTreeController extends TreeResourceController, RootSensitiveController, CallingNetworkController<TypedTreeModel, CallingMethodStatisticByPackageTreeController> {

}
