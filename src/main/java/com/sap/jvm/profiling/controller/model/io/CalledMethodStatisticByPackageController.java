/*
 * A root-sensitive table controller with the called-side I/O contract over TypedTableModel. It
 * passes itself as R, so filter and inlining calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledMethodStatisticByPackageController
    extends TableResourceController, RootSensitiveController, CalledIOController<TypedTableModel, CalledMethodStatisticByPackageController>
{
}
