/*
 * Table view of called I/O data per thread name, typed on itself.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadNameStatisticController extends TableResourceController, 
                                                             CalledIOController<CalledThreadNameStatisticController> {

}
