package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.ParameterValueStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table of parameter values that links to the method invocation statistic, as the method parameter
 * widget also does.
 */
@SuppressWarnings("synthetic-access")
public final class ParameterValueStatisticWidget extends TableModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public ParameterValueStatisticWidget(final Composite parent, final ParameterValueStatisticController controller)
	{
		// The cast fails at run time unless the controller is a ResourceController.
		super(controller, parent, 2, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT_CALLED);
		}
		
		// from this model to
		{
			add(this.actions.GET_SELECTED_METHOD_INVOCATION_STATISTIC);
		}
	}
}
