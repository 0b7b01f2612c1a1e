/*
 * Time-series view over a CalledTimeSeriesController that carries only the called default actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledTimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Unlike its sibling widgets, this class is not final and can be subclassed.
 */
public class CalledTimeSeriesWidget extends TimeSeriesModelWidgetBase<CalledActionProvider> {

	public CalledTimeSeriesWidget(Composite parent, CalledTimeSeriesController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	}

}
