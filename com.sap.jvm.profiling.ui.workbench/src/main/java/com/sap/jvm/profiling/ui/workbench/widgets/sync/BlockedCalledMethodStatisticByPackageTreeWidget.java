/*
 * Tree widget for blocked called-method statistics by package tree. The default called and
 * statistic-variant sets are enabled, but unlike the table variants no inlining set is added, and
 * the package-tree action is then removed.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledMethodStatisticByPackageTreeWidget(Composite parent, BlockedCalledMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE);
	}
}
