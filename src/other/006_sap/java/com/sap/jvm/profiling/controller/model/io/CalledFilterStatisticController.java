/*
 * Table view of called I/O data for method filters; it is root sensitive, and its chained
 * operations return this same type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

public interface CalledFilterStatisticController extends TableResourceController, 
                                                         RootSensitiveController,
                                                         CalledIOController<CalledFilterStatisticController> {

}
