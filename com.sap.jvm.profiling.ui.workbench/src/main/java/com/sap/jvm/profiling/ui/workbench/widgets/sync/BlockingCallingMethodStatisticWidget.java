/*
 * Shows the ungrouped blocking calling method statistic as a table. Of these views, only this one
 * also adds method filtering and, like the method tree widget, the blocked calling method tree
 * action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to visualize the structure of the System.
 * 
 * 
 */
public final class BlockingCallingMethodStatisticWidget extends
		TableModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingMethodStatisticWidget(final Composite parent,
			final BlockingCallingMethodStatisticController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// inlining
		add(actions.GROUP_INLINING);
		// variants
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// filter by method
		add(actions.FILTER_BY_METHOD);
		// This removes the action for the ungrouped statistic this view already shows; it must
		// stay after the variants add to take effect on that group's entries.
		remove(actions.AS_CALLING_METHOD_STATISTIC);
		add(actions.GET_SELECTED_BLOCKED_CALLING_METHOD_TREE);
	}

}
