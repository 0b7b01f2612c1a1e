/*
 * Table widget for blocked called-method statistics grouped by class. It builds on the table base
 * with a new BlockedCalledActionProvider and enables the default called, inlining and
 * statistic-variant action sets.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class BlockedCalledMethodStatisticByClassWidget extends TableModelWidgetBase<BlockedCalledActionProvider> {

	public BlockedCalledMethodStatisticByClassWidget(Composite parent, BlockedCalledMethodStatisticByClassController controller) {
		super(controller, parent, 2, new BlockedCalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		// Runs after the adds and takes out the by-class action, which matches this view.
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS);
	}
}
