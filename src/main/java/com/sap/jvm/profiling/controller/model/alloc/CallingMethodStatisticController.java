/*
 * Table of calling methods that also reacts to root changes and shares all calling drill-downs and
 * filters.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Passing itself as R makes every filter return this type.
 */
public interface CallingMethodStatisticController extends
		TableResourceController, RootSensitiveController, CallingAllocationController<TypedTableModel, CallingMethodStatisticController> {

}
