/*
 * Table of called class statistics. R is bound to itself, so the chained filter and selection
 * calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledClassStatisticController extends TableResourceController, CalledAllocationController<TypedTableModel, CalledClassStatisticController> {
}
