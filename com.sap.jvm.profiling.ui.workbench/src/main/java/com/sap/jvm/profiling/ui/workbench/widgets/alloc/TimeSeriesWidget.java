package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.TimeSeriesController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TimeSeriesModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Unlike the other widgets here it is not final, so it may be subclassed. It uses the time-series
 * base and only the default actions.
 */
public class TimeSeriesWidget extends TimeSeriesModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 					the parent of this widget
	 * @param controller
	 * 					the controller of the represented model
	 */
	public TimeSeriesWidget(final Composite parent, final TimeSeriesController controller)
	{
		super(controller, parent, 2, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT);
		}
	}
}
