package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

/**
 * Controller for  the time series (not called time series like method hot spot)
 *
 */
public interface TimeSeriesController extends TimeSeriesResourceController,
		CalledPerformanceController<TimeSeriesController>{

}
