/*
 * Shows called-method statistics grouped by package as a table. A CalledActionProvider is built on
 * the same controller, and the default, inlining and variant actions are then enabled for the
 * table.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByPackageWidget extends
		TableModelWidgetBase<CalledActionProvider> {
	public CalledMethodStatisticByPackageWidget(
			Composite parent,
			CalledMethodStatisticByPackageController controller) {
		super(
				controller,
				parent,
				2,
				new CalledActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		// This runs last, after every group is in place, so that the action leading back to this
		// same by-package view is taken out.
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE);
	}
}
