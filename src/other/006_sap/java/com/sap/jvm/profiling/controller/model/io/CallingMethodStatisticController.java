/*
 * Declares a table controller that is root sensitive and acts as a calling-side I/O controller,
 * with itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticController extends TableResourceController, RootSensitiveController, CallingIOController<CallingMethodStatisticController> {

}
