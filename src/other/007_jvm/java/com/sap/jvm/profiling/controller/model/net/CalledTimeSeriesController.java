/*
 * A time series controller carrying the called network operations, typed to itself.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface CalledTimeSeriesController extends TimeSeriesResourceController, CalledNetworkController<CalledTimeSeriesController> {

}
