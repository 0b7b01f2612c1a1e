/*
 * Shows called allocations as a time series. A CalledActionProvider is built on the same
 * controller, and only the default called action group is added. This class is not final, unlike
 * the other widgets here.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class CalledTimeSeriesWidget extends
		TimeSeriesModelWidgetBase<CalledActionProvider> {
	public CalledTimeSeriesWidget(
			Composite parent,
			CalledTimeSeriesController controller) {
		super(
				controller,
				parent,
				2,
				new CalledActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLED);
	}
}
