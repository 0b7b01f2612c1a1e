/*
 * Declares a table controller for blocking monitor statistics that can move to other called-side
 * synchronization views.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockingMonitorStatisticController extends TableResourceController,
        CalledSynchronizationController<TypedTableModel, BlockingMonitorStatisticController> {

}
