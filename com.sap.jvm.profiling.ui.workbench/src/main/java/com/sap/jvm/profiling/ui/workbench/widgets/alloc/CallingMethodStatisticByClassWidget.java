/*
 * Shows calling-method statistics grouped by class as a table. A CallingActionProvider is built on
 * the same controller, with the default, inlining and calling-method variant actions enabled.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget for {@link CallingMethodStatisticByClassController}
 */
public final class CallingMethodStatisticByClassWidget extends
		TableModelWidgetBase<CallingActionProvider> {
	public CallingMethodStatisticByClassWidget(
			Composite parent,
			CallingMethodStatisticByClassController controller) {
		super(
				controller,
				parent,
				2,
				new CallingActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLING);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// This runs last so that the action to reopen this same by-class view is removed after the
		// groups that could contain it have been added.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS);
	}
}
