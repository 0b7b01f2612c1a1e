/*
 * Declares a table controller in the called-side I/O family, with itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ThreadNameStatisticController extends TableResourceController, CalledIOController<ThreadNameStatisticController> {

}
