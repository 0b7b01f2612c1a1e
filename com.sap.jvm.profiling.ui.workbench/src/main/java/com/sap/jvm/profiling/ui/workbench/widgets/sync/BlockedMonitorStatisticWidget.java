/*
 * Builds a table widget over a BlockedMonitorStatisticController with a new
 * BlockedCalledActionProvider, adding the default action group and then removing two of its
 * entries.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedMonitorStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedMonitorStatisticWidget(Composite parent, final BlockedMonitorStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());

		add(actions.GROUP_DEFAULT);

		// Both the monitor and reentrant-lock statistic entries go, the same pair the
		// reentrant-lock widget removes.
		remove(actions.GET_SELECTED_MONITOR_STATISTIC);

		remove(actions.GET_SELECTED_REENTRANT_LOCK_STATISTIC);

	}

}
