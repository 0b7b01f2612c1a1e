/*
 * Shows class statistics for calling allocations as a table. A CallingActionProvider is built on
 * the same controller, and the default calling actions are enabled. The view swaps the class
 * drill-down for array-length drill-downs.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingClassStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget for {@link CallingClassStatisticController}
 */
public final class CallingClassStatisticWidget extends
		TableModelWidgetBase<CallingActionProvider> {
	public CallingClassStatisticWidget(
			Composite parent,
			CallingClassStatisticController controller) {
		super(
				controller,
				parent,
				2,
				new CallingActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLING);
		// The provider ties this action's availability to controller.canGetArrayLengthStatistic.
		// The histogram added below uses the same check.
		add(actions.GET_SELECTED_CALLING_ARRAY_LENGTH_STATISTIC);
		// This removes the class-statistic drill-down, which the default group supplies, since the
		// view already shows class statistics.
		remove(actions.GET_SELECTED_CALLING_CLASS_STATISTIC);
		add(actions.GET_SELECTED_CALLING_ARRAY_LENGTH_HISTOGRAM);
	}
}
