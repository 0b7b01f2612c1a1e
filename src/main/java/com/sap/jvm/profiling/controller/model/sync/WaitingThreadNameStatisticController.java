/*
 * Table controller for waiting threads by name, combining TableResourceController with
 * CalledSynchronizationController typed to TypedTableModel and itself.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface WaitingThreadNameStatisticController extends TableResourceController, CalledSynchronizationController<TypedTableModel, WaitingThreadNameStatisticController> {

}
