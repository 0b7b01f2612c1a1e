/*
 * Declares a table controller in the called-side method parameter family, with itself as the type
 * argument.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ThreadIdStatisticController extends TableResourceController, CalledMethodParameterController<ThreadIdStatisticController> {

}
