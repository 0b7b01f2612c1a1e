/*
 * Table view in the Called family, returned by getSelectedParameterValueStatistic; filter and
 * inlining calls return this type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ParameterValueStatisticController extends TableResourceController, CalledPerformanceController<TypedTableModel, ParameterValueStatisticController> {
	
}
