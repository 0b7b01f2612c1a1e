/*
 * Tree widget for blocked called methods, built on the tree base with a new
 * BlockedCalledActionProvider. Only the default called set and the action for the blocking
 * calling-method tree of the selection are enabled.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledMethodTreeWidget extends TreeModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledMethodTreeWidget(Composite parent, BlockedCalledMethodTreeController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GET_SELECTED_BLOCKING_CALLING_METHOD_TREE);
	}
}
