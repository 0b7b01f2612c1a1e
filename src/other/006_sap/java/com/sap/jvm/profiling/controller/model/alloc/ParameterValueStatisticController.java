/*
 * Declares a table view of called allocation data per parameter value, typed on itself for chained
 * operations.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ParameterValueStatisticController extends TableResourceController,
                                                           CalledAllocationController<ParameterValueStatisticController> {

}
