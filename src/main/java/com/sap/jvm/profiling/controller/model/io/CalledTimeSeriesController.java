/*
 * A time-series controller with the called-side I/O contract over TypedTimeSeriesModel. It passes
 * itself as R, so filter and inlining calls return this type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface CalledTimeSeriesController
    extends TimeSeriesResourceController, CalledIOController<TypedTimeSeriesModel, CalledTimeSeriesController>
{
    
}
