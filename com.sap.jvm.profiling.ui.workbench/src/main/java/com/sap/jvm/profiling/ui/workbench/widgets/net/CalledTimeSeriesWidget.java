/*
 * Builds the time-series view for called network data on TimeSeriesModelWidgetBase with only the
 * called default actions. Unlike its table siblings, this class is not final.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class CalledTimeSeriesWidget extends TimeSeriesModelWidgetBase<CalledActionProvider> {

	public CalledTimeSeriesWidget(Composite parent, CalledTimeSeriesController model) {
		super(model, parent, 2, new CalledActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLED);
	}
}
