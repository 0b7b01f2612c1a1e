/*
 * Table view in the Called family for thread ids; filter and inlining calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledThreadIdStatisticController extends TableResourceController, CalledPerformanceController<TypedTableModel, CalledThreadIdStatisticController> {

}
