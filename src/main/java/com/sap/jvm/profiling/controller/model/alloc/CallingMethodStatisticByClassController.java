package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/*
 * Return controller for allocations call relation
 */
public interface CallingMethodStatisticByClassController extends
		TableResourceController, RootSensitiveController, CallingAllocationController<TypedTableModel, CallingMethodStatisticByClassController> {
}
