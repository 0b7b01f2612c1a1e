/*
 * Table of array length statistics. R is bound to itself, so the chained filter and selection
 * calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ArrayLengthStatisticController extends TableResourceController, CalledAllocationController<TypedTableModel, ArrayLengthStatisticController> {
}
