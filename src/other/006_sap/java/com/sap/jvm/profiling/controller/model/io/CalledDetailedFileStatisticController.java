/*
 * Table view of called I/O data per detailed file entry, typed on itself for chained operations.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledDetailedFileStatisticController extends TableResourceController, 
                                                               CalledIOController<CalledDetailedFileStatisticController> {

}
