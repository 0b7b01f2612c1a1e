/*
 * Declares a table controller for method invocations in the called-side method parameter family.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface MethodInvocationStatisticController extends TableResourceController, CalledMethodParameterController<MethodInvocationStatisticController> {

}
