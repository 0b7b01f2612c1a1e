/*
 * Declares no members; getSelectedParameterValuesStatistic returns this type, which joins the
 * table resource and called-performance contracts.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ParameterValuesStatisticController extends TableResourceController, CalledPerformanceController<TypedTableModel, ParameterValuesStatisticController> {

}
