/*
 * Declares a table view of called allocation data per thread name, typed on itself for chaining.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ThreadNameStatisticController extends TableResourceController,
                                                          CalledAllocationController<ThreadNameStatisticController> {

}
