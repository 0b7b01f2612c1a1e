/*
 * Declares a time series controller in the called-side method parameter family, with itself as the
 * type argument.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface TimeSeriesController extends TimeSeriesResourceController, CalledMethodParameterController<TimeSeriesController> {

}
