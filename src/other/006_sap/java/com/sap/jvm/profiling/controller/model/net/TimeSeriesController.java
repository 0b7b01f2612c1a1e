package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

/**
 * {@link TimeSeriesController}s determine callees from a time series
 * perspective.
 * 
 */
public interface TimeSeriesController extends TimeSeriesResourceController, CalledNetworkController<TimeSeriesController> {

}
