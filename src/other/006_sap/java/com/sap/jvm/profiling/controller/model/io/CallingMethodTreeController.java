/*
 * Declares a tree controller that is root sensitive and takes part in calling-side I/O control,
 * with itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodTreeController extends TreeResourceController, RootSensitiveController, CallingIOController<CallingMethodTreeController> {

}
