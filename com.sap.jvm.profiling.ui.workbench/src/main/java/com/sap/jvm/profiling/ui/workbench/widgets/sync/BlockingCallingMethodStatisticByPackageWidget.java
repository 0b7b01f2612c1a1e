/*
 * Shows blocking calling method statistics grouped by package as a table, with the default
 * calling, inlining and variant actions from a BlockingCallingActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockingCallingMethodStatisticByPackageWidget extends
		TableModelWidgetBase<BlockingCallingActionProvider> {

	public BlockingCallingMethodStatisticByPackageWidget(
			final Composite parent,
			final BlockingCallingMethodStatisticByPackageController controller) {
		super(controller, parent, 2,
				new BlockingCallingActionProvider());
		// default
		add(actions.GROUP_DEFAULT_CALLING);
		// inlining
		add(actions.GROUP_INLINING);
		// variants
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// The removal follows the variants add so that the action for the package grouping this
		// view already shows is dropped.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE);
	}

}
