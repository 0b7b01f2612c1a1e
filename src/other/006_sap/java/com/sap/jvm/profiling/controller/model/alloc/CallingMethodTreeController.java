/*
 * Declares a tree view over calling allocation data that is root sensitive and whose chained
 * allocation operations return this same tree type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CallingMethodTreeController extends TreeResourceController,
                                                     RootSensitiveController,
                                                     CallingAllocationController<CallingMethodTreeController>  {

}
