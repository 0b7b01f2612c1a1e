/*
 * Table view of calling I/O data per detailed file entry, typed on itself for chained calls.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingDetailedFileStatisticController extends TableResourceController, 
                                                                CallingIOController<CallingDetailedFileStatisticController> {
   
}
