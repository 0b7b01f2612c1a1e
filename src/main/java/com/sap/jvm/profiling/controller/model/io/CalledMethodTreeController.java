/*
 * A root-sensitive tree controller with the called-side I/O contract over TypedTreeModel. It
 * passes itself as R, so filter and inlining calls return this type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface CalledMethodTreeController
    extends TreeResourceController, RootSensitiveController, CalledIOController<TypedTreeModel, CalledMethodTreeController>
{
}
