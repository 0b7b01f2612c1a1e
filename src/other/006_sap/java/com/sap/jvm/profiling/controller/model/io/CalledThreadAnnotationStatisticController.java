/*
 * Table view of called I/O data grouped by thread annotation, identified by slot, key and
 * description, typed on itself.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadAnnotationStatisticController extends TableResourceController, 
                                                                   CalledIOController<CalledThreadAnnotationStatisticController> {

    int getSlot();

    String getKey();

    String getDescription();

}
