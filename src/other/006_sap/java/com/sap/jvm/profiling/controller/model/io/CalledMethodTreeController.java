/*
 * Tree view of called I/O data by method, root sensitive, whose chained filter and inlining calls
 * return this tree type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledMethodTreeController extends TreeResourceController,
                                                    RootSensitiveController,
                                                    CalledIOController<CalledMethodTreeController> {

}
