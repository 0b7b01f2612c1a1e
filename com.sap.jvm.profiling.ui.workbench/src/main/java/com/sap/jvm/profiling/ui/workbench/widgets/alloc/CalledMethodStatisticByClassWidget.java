/*
 * Shows called-method statistics grouped by class as a table. It builds a CalledActionProvider on
 * the same controller, hands it to the table base class, and then edits the action set that the
 * provider exposes as actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByClassWidget extends
		TableModelWidgetBase<CalledActionProvider> {
	public CalledMethodStatisticByClassWidget(
			Composite parent,
			CalledMethodStatisticByClassController controller) {
		super(
				controller,
				parent,
				2,
				new CalledActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		// This removal runs after the groups are added, so the switch to this same by-class view
		// stays out of the menu even if one of the added groups contains it.
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS);
	}
}
