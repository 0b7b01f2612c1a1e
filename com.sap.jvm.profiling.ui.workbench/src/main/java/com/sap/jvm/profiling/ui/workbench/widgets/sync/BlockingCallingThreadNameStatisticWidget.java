/*
 * Shows blocking calling threads by name as a table. It mirrors the thread id widget: default
 * calling actions, a switch to the id statistic, and the blocked calling thread group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the structure of the System.
 * 
 * 
 */
public final class BlockingCallingThreadNameStatisticWidget extends
		TableModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingThreadNameStatisticWidget(
			final Composite parent,
			final BlockingCallingThreadNameStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// thread id statistic
		add(actions.AS_CALLING_THREAD_ID_STATISTIC);
		// Adds the blocked calling thread actions, which rely on the provider's Blocked getters
		// rather than the Blocking ones.
		add(actions.GROUP_BLOCKED_THREADS_CALLING);
	}

}
