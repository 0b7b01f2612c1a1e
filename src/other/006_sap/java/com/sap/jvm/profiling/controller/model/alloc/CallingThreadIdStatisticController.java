/*
 * Declares a table view of calling allocation data grouped by thread id, with chained operations
 * returning this type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadIdStatisticController extends TableResourceController,
                                                                    CallingAllocationController<CallingThreadIdStatisticController> {

}
