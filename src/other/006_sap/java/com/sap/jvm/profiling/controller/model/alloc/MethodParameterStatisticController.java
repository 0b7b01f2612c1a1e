/*
 * Declares a table view of called allocation data per method parameter, which also exposes the
 * RequestedMethodParameter it carries through its getter.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

public interface MethodParameterStatisticController extends TableResourceController,
                                                            CalledAllocationController<MethodParameterStatisticController> {

    public RequestedMethodParameter getRequestedMethodParameter();

}
