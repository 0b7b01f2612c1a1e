/*
 * Time-series view in the Called family, presenting a TypedTimeSeriesModel; filter and inlining
 * calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface CalledTimeSeriesController extends TimeSeriesResourceController, CalledPerformanceController<TypedTimeSeriesModel, CalledTimeSeriesController> {

}
