/*
 * Shows the blocking event statistic as a table using a BlockingCalledActionProvider, swapping the
 * default blocking event action for a blocked event action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the blocking event statistic.
 * 
 * 
 */
public final class BlockingEventStatisticWidget extends
		TableModelWidgetBase<BlockingCalledActionProvider> {

	public BlockingEventStatisticWidget(
			final Composite parent,
			final BlockingEventStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCalledActionProvider());
		// default
		add(actions.GROUP_DEFAULT);
		// Removed after GROUP_DEFAULT is added, so that the action for the statistic already on
		// screen is dropped before its blocked counterpart is added.
		remove(actions.GET_SELECTED_BLOCKING_EVENT_STATISTIC);
		add(actions.GET_SELECTED_BLOCKED_EVENT_STATISTIC);
	}

}
