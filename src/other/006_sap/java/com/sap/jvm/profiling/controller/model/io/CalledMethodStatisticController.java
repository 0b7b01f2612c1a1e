/*
 * Table view of called I/O data per method, typed on itself for chained calls.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledMethodStatisticController extends TableResourceController, 
                                                         CalledIOController<CalledMethodStatisticController> {

}
