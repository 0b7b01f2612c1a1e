/*
 * Table view in the Calling family, returned by getSelectedCallingThreadNameStatistic and
 * asThreadNameStatistic; filter calls return this type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingThreadNameStatisticController extends TableResourceController, CallingPerformanceController<TypedTableModel, CallingThreadNameStatisticController> {

}
