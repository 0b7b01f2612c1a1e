/*
 * Declares a time series view of called allocation data whose chained operations return this same
 * type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface TimeSeriesController extends TimeSeriesResourceController,
                                              CalledAllocationController<TimeSeriesController> {

}
