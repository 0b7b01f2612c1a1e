/*
 * Builds a table widget over a BlockedCallingThreadNameStatisticController with a new
 * BlockedCallingActionProvider, adding the default calling group, a switch to the thread-id
 * statistic, and the blocking-threads calling group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingThreadNameStatisticWidget extends TableModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingThreadNameStatisticWidget(Composite parent, final BlockedCallingThreadNameStatisticController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());

		add(actions.GROUP_DEFAULT_CALLING);

		// Counterpart of the thread-id widget, which adds the thread-name switch here.
		add(actions.AS_CALLING_THREAD_ID_STATISTIC);

		add(actions.GROUP_BLOCKING_THREADS_CALLING);

	}
	
}
