/*
 * Declares a table controller that carries the called method parameter operations, typed to
 * TypedTableModel and to itself.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ParameterValuesStatisticController extends TableResourceController, CalledMethodParameterController<TypedTableModel, ParameterValuesStatisticController> {

    TypedTableModel getModel();
    
}
