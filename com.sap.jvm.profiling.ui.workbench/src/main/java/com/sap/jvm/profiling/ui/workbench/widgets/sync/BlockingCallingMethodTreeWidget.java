/*
 * Shows blocking calling methods as a tree, with the default calling actions plus an action for
 * the blocked calling method tree.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockingCallingMethodTreeWidget extends
		TreeModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingMethodTreeWidget(
			final Composite parent,
			final BlockingCallingMethodTreeController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// The added action reaches getSelectedBlockedCallingMethodTree on the provider, which asks
		// the controller for the Blocked side with IncludeType.TOTAL.
		add(actions.GET_SELECTED_BLOCKED_CALLING_METHOD_TREE);
	}

}
