package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

/**
 * Time series controller
 */
public interface TimeSeriesController extends TimeSeriesResourceController,
		CalledAllocationController<TypedTimeSeriesModel, TimeSeriesController> {
}
