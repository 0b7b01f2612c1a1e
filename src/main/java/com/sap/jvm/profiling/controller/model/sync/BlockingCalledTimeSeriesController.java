/*
 * Declares a controller that serves blocking called data as a TypedTimeSeriesModel and can move to
 * other called-side synchronization views.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface BlockingCalledTimeSeriesController
        extends
            TimeSeriesResourceController,
            CalledSynchronizationController<TypedTimeSeriesModel, BlockingCalledTimeSeriesController> {

}
