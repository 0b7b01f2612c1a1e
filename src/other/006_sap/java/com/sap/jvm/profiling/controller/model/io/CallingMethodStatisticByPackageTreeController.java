/*
 * Declares a tree-shaped controller that is also root sensitive and belongs to the calling-side
 * I/O controller family, with itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByPackageTreeController extends TreeResourceController, RootSensitiveController, CallingIOController<CallingMethodStatisticByPackageTreeController> {

}
