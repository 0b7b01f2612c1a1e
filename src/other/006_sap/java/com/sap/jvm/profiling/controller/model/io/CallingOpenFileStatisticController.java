/*
 * Declares a table controller in the calling-side I/O family that, unlike the method views, is not
 * root sensitive.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingOpenFileStatisticController extends TableResourceController, CallingIOController<CallingOpenFileStatisticController> {

}
