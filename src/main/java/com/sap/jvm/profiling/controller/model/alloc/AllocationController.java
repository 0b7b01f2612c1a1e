/*
 * Basic queries shared by allocation controllers: whether anything is selected, whether array
 * length statistics can be fetched, and whether heartbeat data exists.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

public interface AllocationController<T extends TypedModel, R extends ResourceController<T>> {
	boolean isAnySelected();
	boolean canGetArrayLengthStatistic();
	boolean hasHeartBeat();
}
