package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/*
 * Return controller for allocations call relation
 */
public interface ThreadIdStatisticController extends TableResourceController,
		CalledAllocationController<TypedTableModel, ThreadIdStatisticController> {
}
