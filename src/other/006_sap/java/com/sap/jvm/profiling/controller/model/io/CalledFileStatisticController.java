/*
 * Table view of called I/O data per file, typed on itself for chaining.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledFileStatisticController extends TableResourceController, 
                                                       CalledIOController<CalledFileStatisticController> {

}
