/*
 * Declares a table view of called allocation data per class, typed on itself for chained
 * operations.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ClassStatisticController extends TableResourceController,
                                                  CalledAllocationController<ClassStatisticController> {

}
