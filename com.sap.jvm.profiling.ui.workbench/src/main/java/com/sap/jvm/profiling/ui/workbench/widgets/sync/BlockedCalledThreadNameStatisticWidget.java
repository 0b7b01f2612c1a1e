/*
 * Table widget for blocked-called statistics by thread name. Next to the default called set it
 * offers a switch to the thread-id statistic and the blocking-threads group; the thread-id widget
 * mirrors this setup.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledThreadNameStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledThreadNameStatisticWidget(Composite parent, BlockedCalledThreadNameStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.AS_CALLED_THREAD_ID_STATISTIC);
		add(actions.GROUP_BLOCKING_THREADS_CALLED);
	}
}
