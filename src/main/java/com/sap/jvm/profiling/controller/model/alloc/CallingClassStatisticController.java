/*
 * Table controller for the calling class statistic; unlike its calling siblings, it has no filters
 * or drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/*
 * Return controller for allocations call relation
 */
public interface CallingClassStatisticController extends
		TableResourceController {

	/**
	 * The override narrows the model type to TypedTableModel.
	 */
	@Override
	TypedTableModel getModel();
}
