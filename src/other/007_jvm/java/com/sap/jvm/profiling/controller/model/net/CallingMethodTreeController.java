/*
 * A root sensitive tree controller joined with the calling network operations and typed to itself.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodTreeController extends TreeResourceController, RootSensitiveController, CallingNetworkController<CallingMethodTreeController> {

}
