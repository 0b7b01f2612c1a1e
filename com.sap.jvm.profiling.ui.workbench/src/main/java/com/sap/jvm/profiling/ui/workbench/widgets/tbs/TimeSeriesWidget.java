package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.TimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Time series as widget.
 * 
 * @see TimeSeriesController
 * 
 */
public class TimeSeriesWidget extends
		TimeSeriesModelWidgetBase<CalledActionProvider> {

	/**
	 * Creates a time series from the given controller in the given parent.
	 * 
	 * @param parent
	 *            the parent for the series
	 * @param controller
	 *            the timeSeriesController
	 */
	public TimeSeriesWidget(Composite parent, TimeSeriesController controller) {
		// Unlike the table widgets in this package, this class is not final. It takes the same
		// (Composite, controller) arguments and adds only the default actions.
		super(controller, parent, 2,
				new CalledActionProvider());
		add(actions.GROUP_DEFAULT);
	}
}
