package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

/**
 * Controller for a method tree.
 *
 */
public interface CalledMethodTreeController extends TreeResourceController, RootSensitiveController,  CalledNetworkController<TypedTreeModel, CalledMethodTreeController>{

}
