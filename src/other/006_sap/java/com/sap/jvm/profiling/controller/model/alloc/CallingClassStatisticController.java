/*
 * Calling-side class table; unlike its siblings it does not extend CallingAllocationController and
 * instead exposes its TypedTableModel.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingClassStatisticController extends TableResourceController {

	TypedTableModel getModel();
}
