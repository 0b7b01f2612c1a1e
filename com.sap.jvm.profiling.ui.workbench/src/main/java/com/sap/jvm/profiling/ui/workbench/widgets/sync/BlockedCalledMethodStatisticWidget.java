/*
 * Table widget for the plain blocked called-method statistic. Besides the default called, inlining
 * and variant sets it enables method filtering and the blocking calling-method tree, and it drops
 * the action matching its own view.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledMethodStatisticWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledMethodStatisticWidget(Composite parent,
			BlockedCalledMethodStatisticController controller) {
		
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		add(actions.FILTER_BY_METHOD);
		remove(actions.AS_CALLED_METHOD_STATISTIC);
		// Added after the remove, so the earlier removal has no effect on this action.
		add(actions.GET_SELECTED_BLOCKING_CALLING_METHOD_TREE);
	}
}
