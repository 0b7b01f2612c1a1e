/*
 * Builds a tree widget over a BlockedCallingMethodTreeController with a new
 * BlockedCallingActionProvider, offering the default calling group plus the action that opens the
 * blocking calling-method tree for the selection.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingMethodTreeWidget extends TreeModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingMethodTreeWidget(Composite parent, final BlockedCallingMethodTreeController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());

		add(actions.GROUP_DEFAULT_CALLING);

		add(actions.GET_SELECTED_BLOCKING_CALLING_METHOD_TREE);
	}

}
