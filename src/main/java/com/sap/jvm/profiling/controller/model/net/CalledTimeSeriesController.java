package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

/**
 * Controller for the time series of the called view.
 */
public interface CalledTimeSeriesController extends TimeSeriesResourceController, CalledNetworkController<TypedTimeSeriesModel, CalledTimeSeriesController> {

}
