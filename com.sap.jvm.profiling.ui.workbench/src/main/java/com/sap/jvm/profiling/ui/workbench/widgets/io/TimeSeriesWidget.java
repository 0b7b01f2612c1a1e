/*
 * Time-series widget over a TimeSeriesController's model that adds only the default action group
 * from a new CalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class TimeSeriesWidget extends
		TimeSeriesModelWidgetBase<CalledActionProvider> {

	public TimeSeriesWidget(Composite parent, TimeSeriesController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT);
	}
}
