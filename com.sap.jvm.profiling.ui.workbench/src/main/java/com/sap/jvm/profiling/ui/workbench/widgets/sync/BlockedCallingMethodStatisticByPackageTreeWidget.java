/*
 * Tree widget for blocked calling-method statistics by package tree. It enables the default
 * calling and calling-variant sets without an inlining set, then removes the package-tree action
 * that matches this view.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingMethodStatisticByPackageTreeWidget(Composite parent, BlockedCallingMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);
	}
}
