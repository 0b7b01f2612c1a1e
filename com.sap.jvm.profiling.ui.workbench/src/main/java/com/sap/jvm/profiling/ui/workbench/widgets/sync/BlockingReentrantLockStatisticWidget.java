/*
 * Shows reentrant lock blocking statistics as a table with a BlockingCalledActionProvider, using
 * the same action set as the monitor statistic widget.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the ReentrantLock activity of a system.
 * 
 * 
 */
public final class BlockingReentrantLockStatisticWidget extends
		TableModelWidgetBase<BlockingCalledActionProvider> {

	public BlockingReentrantLockStatisticWidget(
			final Composite parent,
			final BlockingReentrantLockStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCalledActionProvider());
		// default
		add(actions.GROUP_DEFAULT);
		// Both removals follow the default group add; dropping the monitor action too keeps this
		// view matching the monitor statistic widget.
		remove(actions.GET_SELECTED_MONITOR_STATISTIC);
		remove(actions.GET_SELECTED_REENTRANT_LOCK_STATISTIC);
	}

}
