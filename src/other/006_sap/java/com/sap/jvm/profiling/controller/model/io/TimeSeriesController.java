/*
 * Declares a time series controller in the called-side I/O family, with itself as the type
 * argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface TimeSeriesController extends TimeSeriesResourceController, CalledIOController<TimeSeriesController> {

}
