/*
 * Table widget for blocked-called statistics by thread id. Next to the default called set it
 * offers a switch to the thread-name statistic and the blocking-threads group; the thread-name
 * widget mirrors this setup.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledThreadIdStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledThreadIdStatisticWidget(Composite parent, BlockedCalledThreadIdStatisticController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.AS_CALLED_THREAD_NAME_STATISTIC);
		add(actions.GROUP_BLOCKING_THREADS_CALLED);
	}
}
