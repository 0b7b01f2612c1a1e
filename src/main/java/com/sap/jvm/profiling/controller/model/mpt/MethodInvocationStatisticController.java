/*
 * Memberless called-side table controller, so it offers every follow-up view that
 * CalledMethodParameterController declares for a selected row.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface MethodInvocationStatisticController
	extends
		TableResourceController,
		CalledMethodParameterController<TypedTableModel, MethodInvocationStatisticController> {

}
