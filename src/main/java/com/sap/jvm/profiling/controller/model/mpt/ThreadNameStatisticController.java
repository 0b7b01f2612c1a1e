/*
 * Memberless called-side table controller over TypedTableModel, returned both for the selected row
 * and by asThreadNameStatistic.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ThreadNameStatisticController
	extends
		TableResourceController,
		CalledMethodParameterController<TypedTableModel, ThreadNameStatisticController> {

}
