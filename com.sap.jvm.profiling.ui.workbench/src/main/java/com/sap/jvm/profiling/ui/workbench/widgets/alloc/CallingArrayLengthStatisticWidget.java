/*
 * Shows array-length statistics for calling allocations as a table. A CallingActionProvider is
 * built on the same controller, and the default calling actions are enabled minus the
 * class-statistic drill-down.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingArrayLengthStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget for {@link CallingArrayLengthStatisticController}
 */
public final class CallingArrayLengthStatisticWidget extends
		TableModelWidgetBase<CallingActionProvider> {
	public CallingArrayLengthStatisticWidget(
			Composite parent,
			CallingArrayLengthStatisticController controller) {
		super(
				controller,
				parent,
				2,
				new CallingActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLING);
		// The class-statistic action comes in with GROUP_DEFAULT_CALLING and is removed right
		// after that group is added.
		remove(actions.GET_SELECTED_CALLING_CLASS_STATISTIC);
	}
}
