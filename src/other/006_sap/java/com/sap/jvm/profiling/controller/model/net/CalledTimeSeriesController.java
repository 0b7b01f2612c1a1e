package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

/**
 * {@link CalledTimeSeriesController}s determine callers from a time series
 * perspective.
 * 
 */
public interface CalledTimeSeriesController extends TimeSeriesResourceController, CalledNetworkController<CalledTimeSeriesController> {
}
