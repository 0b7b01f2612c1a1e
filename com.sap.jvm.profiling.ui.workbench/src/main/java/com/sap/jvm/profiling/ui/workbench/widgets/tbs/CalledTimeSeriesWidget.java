/*
 * Shows a called time series controller through the time series widget base, using a fresh
 * CalledActionProvider and adding only the default called action group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class CalledTimeSeriesWidget extends TimeSeriesModelWidgetBase<CalledActionProvider> {

	public CalledTimeSeriesWidget(Composite parent, CalledTimeSeriesController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLED);
	}
}
