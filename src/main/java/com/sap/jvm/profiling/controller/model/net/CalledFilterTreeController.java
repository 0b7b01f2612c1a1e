package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

/**
 * Controller for a filter tree
 */
public interface CalledFilterTreeController extends TreeResourceController, RootSensitiveController, CalledNetworkController<TypedTreeModel, CalledFilterTreeController> {

}
