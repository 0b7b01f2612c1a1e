/*
 * Declares a table view of calling allocation data grouped by a thread annotation, identified by a
 * slot number, a key and a description.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadAnnotationStatisticController extends TableResourceController,
                                                                    CallingAllocationController<CallingThreadAnnotationStatisticController> {

    int getSlot();

    String getKey();

    String getDescription();

}
