/*
 * Declares a table controller in the calling-side I/O family, with itself as the type argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadIdStatisticController extends TableResourceController, CallingIOController<CallingThreadIdStatisticController> {

}
