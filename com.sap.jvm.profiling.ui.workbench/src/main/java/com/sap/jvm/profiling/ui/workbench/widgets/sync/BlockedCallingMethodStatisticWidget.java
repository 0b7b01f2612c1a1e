/*
 * Builds a table widget over a BlockedCallingMethodStatisticController with a new
 * BlockedCallingActionProvider, adding in order the default calling, inlining and
 * statistic-variant groups, a method filter, and the blocking calling-method tree action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingMethodStatisticWidget extends TableModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingMethodStatisticWidget(Composite parent, final BlockedCallingMethodStatisticController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());

		add(actions.GROUP_DEFAULT_CALLING);

		add(actions.GROUP_INLINING);

		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);

		add(actions.FILTER_BY_METHOD);

		// Runs after the variants group is added, so the plain statistic variant is removed from
		// it again.
		remove(actions.AS_CALLING_METHOD_STATISTIC);

		add(actions.GET_SELECTED_BLOCKING_CALLING_METHOD_TREE);
	}
	
}
