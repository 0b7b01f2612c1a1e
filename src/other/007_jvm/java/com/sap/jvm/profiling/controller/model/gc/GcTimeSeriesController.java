/*
 * A time series controller that also inherits all GC operations, typed to itself.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;

public interface GcTimeSeriesController extends TimeSeriesResourceController, GcController<GcTimeSeriesController> {
}
