/*
 * Tree version of the blocked-called filter view: the tree base gets the controller, the parent,
 * the value 2 and a new BlockedCalledActionProvider, and only the default filter action set is
 * enabled.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledFilterTreeWidget extends TreeModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledFilterTreeWidget(Composite parent, BlockedCalledFilterTreeController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_FILTER);
	}
}
