/*
 * Declares a time-series controller with no members of its own, joining
 * TimeSeriesResourceController with CalledNetworkController typed by TypedTimeSeriesModel and by
 * itself.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface TimeSeriesController extends TimeSeriesResourceController, CalledNetworkController<TypedTimeSeriesModel, TimeSeriesController> {

}
