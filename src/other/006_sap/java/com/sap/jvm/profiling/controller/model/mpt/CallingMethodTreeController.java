/*
 * Declares a root-sensitive tree controller in the calling-side method parameter family, with
 * itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodTreeController extends TreeResourceController, RootSensitiveController, CallingMethodParameterController<CallingMethodTreeController> {

}
