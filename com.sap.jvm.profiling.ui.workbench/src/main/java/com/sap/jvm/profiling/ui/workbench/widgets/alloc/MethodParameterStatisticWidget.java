package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table of method parameters that links on to parameter values and to method invocations.
 */
@SuppressWarnings("synthetic-access")
public final class MethodParameterStatisticWidget extends TableModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public MethodParameterStatisticWidget(final Composite parent, final MethodParameterStatisticController controller)
	{
		// Passes 4 where every sibling widget passes 2.
		super(controller, parent, 4, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT_CALLED);
		}
		
		// from this model to
		{
			add(this.actions.GET_SELECTED_PARAMETER_VALUE_STATISTIC);
			
			// The parameter value widget offers the same invocation link.
			add(this.actions.GET_SELECTED_METHOD_INVOCATION_STATISTIC);
		}
	}
}
