/*
 * Tree view of called I/O data grouped by package tree; it is root sensitive and returns its own
 * type from chained filter and inlining calls.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledMethodStatisticByPackageTreeController extends TreeResourceController, 
                                                                      RootSensitiveController,
                                                                      CalledIOController<CalledMethodStatisticByPackageTreeController> {

}
