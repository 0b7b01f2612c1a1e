package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

/**
 * Core interface for time series controllers.
 * 
 */
public interface TimeSeriesController extends TimeSeriesResourceController,
    CalledPerformanceController<TypedTimeSeriesModel, TimeSeriesController> {
}
