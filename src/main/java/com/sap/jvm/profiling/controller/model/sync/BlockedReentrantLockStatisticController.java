/*
 * Declares a table controller with no members of its own, joining TableResourceController with
 * CalledSynchronizationController typed by TypedTableModel and by itself.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockedReentrantLockStatisticController extends TableResourceController,
		CalledSynchronizationController<TypedTableModel, BlockedReentrantLockStatisticController> {

}
