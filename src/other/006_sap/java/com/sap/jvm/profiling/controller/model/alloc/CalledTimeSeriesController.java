/*
 * Called-side time series view that supports all called-side drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface CalledTimeSeriesController extends TimeSeriesResourceController, CalledAllocationController<CalledTimeSeriesController> {

}
