/*
 * Declares a table view of calling allocation data grouped by thread name, with chained operations
 * returning this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadNameStatisticController extends TableResourceController,
                                                                    CallingAllocationController<CallingThreadNameStatisticController> {

}
