/*
 * Declares a time-series controller with no members, joining TimeSeriesResourceController with
 * CalledSynchronizationController typed by TypedTimeSeriesModel and by itself.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface BlockedCalledTimeSeriesController extends TimeSeriesResourceController,
		CalledSynchronizationController<TypedTimeSeriesModel, BlockedCalledTimeSeriesController> {

}
