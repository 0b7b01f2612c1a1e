/*
 * Declares a table controller that is root sensitive and also exposes the calling allocation
 * operations, typed to itself.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodStatisticController extends TableResourceController, RootSensitiveController,
		CallingAllocationController<CallingMethodStatisticController>{

}
