/*
 * Root-sensitive table view in the Called family, returned by asCalledMethodStatisticByClass;
 * filter and inlining calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledMethodStatisticByClassController extends TableResourceController, RootSensitiveController, CalledPerformanceController<TypedTableModel, CalledMethodStatisticByClassController> {

}
