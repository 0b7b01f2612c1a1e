/*
 * Builds a table widget for blocked calling-method statistics grouped by package, bound to the
 * given controller and a new BlockedCallingActionProvider, then fills its actions with the default
 * calling, inlining and statistic-variant groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCallingMethodStatisticByPackageWidget extends TableModelWidgetBase<BlockedCallingActionProvider> {

	public BlockedCallingMethodStatisticByPackageWidget(Composite parent, final BlockedCallingMethodStatisticByPackageController controller) {
		super(controller, parent, 2, new BlockedCallingActionProvider());

		add(actions.GROUP_DEFAULT_CALLING);

		add(actions.GROUP_INLINING);

		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);

		// Comes after the variants group is added, so the by-package variant is taken back out of
		// the set just added.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE);

	}
	
}
