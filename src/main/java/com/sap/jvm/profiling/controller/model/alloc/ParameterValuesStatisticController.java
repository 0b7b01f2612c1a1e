/*
 * Declares a table controller joined with the called-allocation operations, parameterised by
 * TypedTableModel and by its own type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ParameterValuesStatisticController extends TableResourceController, CalledAllocationController<TypedTableModel, ParameterValuesStatisticController>{

}
