/*
 * Declares a tree controller for blocking called-method data that serves a TypedTreeModel, is
 * root-sensitive, and can move to other called-side synchronization views.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface BlockingCalledMethodTreeController
        extends
            TreeResourceController,
            RootSensitiveController,
            CalledSynchronizationController<TypedTreeModel, BlockingCalledMethodTreeController> {

}
