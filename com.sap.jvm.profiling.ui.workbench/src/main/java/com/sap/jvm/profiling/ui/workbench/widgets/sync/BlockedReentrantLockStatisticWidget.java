/*
 * Builds a table widget over a BlockedReentrantLockStatisticController with a new
 * BlockedCalledActionProvider, adding the default action group and then removing two of its
 * entries.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedReentrantLockStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedReentrantLockStatisticWidget(Composite parent, final BlockedReentrantLockStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());

		add(actions.GROUP_DEFAULT);

		// Same removals, in the same order, as the monitor widget, after the default group is
		// added.
		remove(actions.GET_SELECTED_MONITOR_STATISTIC);

		remove(actions.GET_SELECTED_REENTRANT_LOCK_STATISTIC);

	}

}
