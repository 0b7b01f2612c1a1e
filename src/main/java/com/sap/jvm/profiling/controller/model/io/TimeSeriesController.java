/*
 * Memberless called-IO controller over TypedTimeSeriesModel, so it is a time-series resource
 * rather than a table or tree.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface TimeSeriesController
	extends
		TimeSeriesResourceController,
		CalledIOController<TypedTimeSeriesModel, TimeSeriesController> {

}
