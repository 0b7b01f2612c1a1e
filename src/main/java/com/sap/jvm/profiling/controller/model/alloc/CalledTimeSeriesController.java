/*
 * Time series of called allocation data. R is bound to itself, so the chained filter and selection
 * calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface CalledTimeSeriesController extends TimeSeriesResourceController, CalledAllocationController<TypedTimeSeriesModel, CalledTimeSeriesController> {
}
