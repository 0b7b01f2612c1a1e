/*
 * Calling-side table grouped by thread id, with the full set of calling drill-downs and filters.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingThreadIdStatisticController extends
		TableResourceController, CallingAllocationController<TypedTableModel, CallingThreadIdStatisticController> {

}
