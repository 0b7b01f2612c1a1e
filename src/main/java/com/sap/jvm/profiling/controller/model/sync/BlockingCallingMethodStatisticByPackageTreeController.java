/*
 * Declares a root-sensitive controller that serves blocking calling-method statistics as a package
 * tree (TypedTreeModel) and can move to other calling-side synchronization views.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface BlockingCallingMethodStatisticByPackageTreeController
        extends
            TreeResourceController,
            RootSensitiveController,
            CallingSynchronizationController<TypedTreeModel, BlockingCallingMethodStatisticByPackageTreeController> {

}
