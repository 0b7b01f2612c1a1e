/*
 * Shows blocking calling threads by id as a table. It offers switching to the thread name
 * statistic and the blocked calling thread actions on top of the default calling set.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the structure of the System.
 * 
 * 
 */
public final class BlockingCallingThreadIdStatisticWidget extends
		TableModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingThreadIdStatisticWidget(
			final Composite parent,
			final BlockingCallingThreadIdStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// Only the name variant is added, since this view already groups by thread id.
		add(actions.AS_CALLING_THREAD_NAME_STATISTIC);
		add(actions.GROUP_BLOCKED_THREADS_CALLING);
	}

}
