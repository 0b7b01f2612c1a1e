/*
 * Table view of called I/O data grouped by class; it is root sensitive and returns its own type
 * from chained filter and inlining calls.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledMethodStatisticByClassController extends TableResourceController, 
                                                                RootSensitiveController,
                                                                CalledIOController<CalledMethodStatisticByClassController> {

}
