/*
 * Shows monitor blocking statistics as a table with a BlockingCalledActionProvider, keeping the
 * default actions except the monitor and reentrant lock statistic actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the structure of the System.
 * 
 * 
 */
public final class BlockingMonitorStatisticWidget extends
		TableModelWidgetBase<BlockingCalledActionProvider> {

	public BlockingMonitorStatisticWidget(
			final Composite parent,
			final BlockingMonitorStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCalledActionProvider());
		// default
		add(actions.GROUP_DEFAULT);
		// Both lock actions are removed after the default group is added, so that neither the
		// monitor nor the reentrant lock action is offered here.
		remove(actions.GET_SELECTED_MONITOR_STATISTIC);
		remove(actions.GET_SELECTED_REENTRANT_LOCK_STATISTIC);
	}

}
