/*
 * Declares a table view of called allocation data per method invocation, typed on itself for
 * chained operations.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface MethodInvocationStatisticController  extends TableResourceController,
                                                              CalledAllocationController<MethodInvocationStatisticController> {


}
