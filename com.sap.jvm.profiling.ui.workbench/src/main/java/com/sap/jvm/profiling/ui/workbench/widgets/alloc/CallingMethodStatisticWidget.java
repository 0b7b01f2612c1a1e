package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table widget over a calling-method statistic. It matches the by-package widget but also offers
 * the method filter.
 */
public final class CallingMethodStatisticWidget extends TableModelWidgetBase<CallingActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public CallingMethodStatisticWidget(final Composite parent, final CallingMethodStatisticController controller)
	{
		super(controller, parent, 2, new CallingActionProvider((ResourceController) controller));
		
		add(this.actions.GROUP_DEFAULT_CALLING);
		add(this.actions.GROUP_INLINING);
		add(this.actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		
		// other actions
		{
			add(this.actions.FILTER_BY_METHOD);
		}
		
		// remove actions that point to the model itself 
		{
			// Runs after every add so that no group registers the action pointing back to this
			// model again.
			remove(this.actions.AS_CALLING_METHOD_STATISTIC);
		}
	}
}
