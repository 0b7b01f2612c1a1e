/*
 * Builds a table widget over a BlockedEventStatisticController with a new
 * BlockedCalledActionProvider, starting from the default action group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedEventStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedEventStatisticWidget(Composite parent, final BlockedEventStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());

		add(actions.GROUP_DEFAULT);

		// Drops the blocked-event entry that the default group brought in, then adds the
		// blocking-event entry instead.
		remove(actions.GET_SELECTED_BLOCKED_EVENT_STATISTIC);

		add(actions.GET_SELECTED_BLOCKING_EVENT_STATISTIC);

	}
	
}
