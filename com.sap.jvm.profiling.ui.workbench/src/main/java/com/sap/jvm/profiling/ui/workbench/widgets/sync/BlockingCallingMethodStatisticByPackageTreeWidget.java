/*
 * Shows blocking calling method statistics grouped by package as a tree. It registers the default
 * calling and variant actions, but unlike the table variants it adds no inlining group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockingCallingMethodStatisticByPackageTreeWidget extends
		TreeModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingMethodStatisticByPackageTreeWidget(
			final Composite parent,
			final BlockingCallingMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// variants
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// Placed after the variants add so that the action for this same package-tree grouping is
		// dropped.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);
	}

}
