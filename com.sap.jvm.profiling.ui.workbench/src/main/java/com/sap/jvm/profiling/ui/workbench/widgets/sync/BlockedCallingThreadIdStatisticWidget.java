/*
 * Builds a table widget over a BlockedCallingThreadIdStatisticController with a new
 * BlockedCallingActionProvider, adding the default calling group, a switch to the thread-name
 * statistic, and the blocking-threads calling group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingThreadIdStatisticWidget extends TableModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingThreadIdStatisticWidget(Composite parent, final BlockedCallingThreadIdStatisticController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());

		add(actions.GROUP_DEFAULT_CALLING);

		// The thread-name widget mirrors this one, adding the thread-id switch instead.
		add(actions.AS_CALLING_THREAD_NAME_STATISTIC);

		add(actions.GROUP_BLOCKING_THREADS_CALLING);

	}
	
}
