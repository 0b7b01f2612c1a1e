/*
 * A root sensitive table controller combined with the calling network operations, using its own
 * interface as the type parameter.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticByClassLoaderController extends TableResourceController, RootSensitiveController, CallingNetworkController<CallingMethodStatisticByClassLoaderController> {

}
