/*
 * A root-sensitive tree controller with the called-side I/O contract over TypedTreeModel. It
 * passes itself as R, so filter and inlining calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CalledMethodStatisticByPackageTreeController
    extends TreeResourceController, RootSensitiveController, CalledIOController<TypedTreeModel, CalledMethodStatisticByPackageTreeController>
{
}
