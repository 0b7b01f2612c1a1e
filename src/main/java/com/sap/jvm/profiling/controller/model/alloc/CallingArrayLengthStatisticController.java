package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/*
 * Controller for Calling Array Length Statistic.
 */
public interface CallingArrayLengthStatisticController extends
		TableResourceController, CallingAllocationController<TypedTableModel, CallingArrayLengthStatisticController> {

}
