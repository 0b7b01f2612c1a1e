/*
 * Time-series view on the called side, with T bound to this interface.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface CalledTimeSeriesController extends TimeSeriesResourceController,
		CalledPerformanceController<CalledTimeSeriesController>{

}
