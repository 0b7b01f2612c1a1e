/*
 * Table view in the Calling family for thread ids; filter and inlining calls return this same
 * type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingThreadIdStatisticController extends TableResourceController, CallingPerformanceController<TypedTableModel, CallingThreadIdStatisticController> {

}
