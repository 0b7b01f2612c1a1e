/*
 * Table view of called I/O data per thread id, typed on itself.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadIdStatisticController extends TableResourceController, 
                                                           CalledIOController<CalledThreadIdStatisticController> {

}
