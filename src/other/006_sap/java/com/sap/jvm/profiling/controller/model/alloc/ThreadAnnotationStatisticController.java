/*
 * Declares a table view of called allocation data grouped by thread annotation, identified by
 * slot, key and description.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ThreadAnnotationStatisticController extends TableResourceController,
                                                             CalledAllocationController<ThreadAnnotationStatisticController> {

    int getSlot();

    String getKey();

    String getDescription();

}
