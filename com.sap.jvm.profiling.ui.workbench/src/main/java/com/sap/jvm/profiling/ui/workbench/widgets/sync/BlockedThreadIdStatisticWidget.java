/*
 * Builds a table widget over a BlockedThreadIdStatisticController with a new
 * BlockedCalledActionProvider, adding the default group, a switch to the thread-name statistic and
 * the blocking-threads group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedThreadIdStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedThreadIdStatisticWidget(Composite parent, final BlockedThreadIdStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());

		add(actions.GROUP_DEFAULT);

		// The thread-name widget adds the thread-id switch here instead.
		add(actions.AS_THREAD_NAME_STATISTIC);

		add(actions.GROUP_BLOCKING_THREADS);

	}
	
}
