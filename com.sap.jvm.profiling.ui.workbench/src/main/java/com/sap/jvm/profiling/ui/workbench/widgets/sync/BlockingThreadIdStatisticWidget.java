/*
 * Shows blocking threads by id as a table with a BlockingCalledActionProvider, adding a switch to
 * the thread name statistic and the blocked thread actions to the default set.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the structure of the System.
 * 
 * 
 */
public final class BlockingThreadIdStatisticWidget extends
		TableModelWidgetBase<BlockingCalledActionProvider> {

	public BlockingThreadIdStatisticWidget(
			final Composite parent,
			final BlockingThreadIdStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCalledActionProvider());
		// default
		add(actions.GROUP_DEFAULT);
		// Only the name variant is added, as this view already groups by thread id.
		add(actions.AS_THREAD_NAME_STATISTIC);
		add(actions.GROUP_BLOCKED_THREADS);
	}

}
