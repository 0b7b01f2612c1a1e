/*
 * Memberless called-side controller over TypedTimeSeriesModel rather than a table model, reached
 * from the snapshot controller or from the selected row.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;

public interface TimeSeriesController
	extends
		TimeSeriesResourceController,
		CalledMethodParameterController<TypedTimeSeriesModel, TimeSeriesController> {

}
