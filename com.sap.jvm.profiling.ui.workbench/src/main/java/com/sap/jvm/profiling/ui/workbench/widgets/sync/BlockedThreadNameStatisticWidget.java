/*
 * Builds a table widget over a BlockedThreadNameStatisticController with a new
 * BlockedCalledActionProvider, adding the default group, a switch to the thread-id statistic and
 * the blocking-threads group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedThreadNameStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedThreadNameStatisticWidget(Composite parent, final BlockedThreadNameStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());

		add(actions.GROUP_DEFAULT);

		// Counterpart of the thread-id widget, which adds the thread-name switch here.
		add(actions.AS_THREAD_ID_STATISTIC);

		add(actions.GROUP_BLOCKING_THREADS);

	}
	
}
