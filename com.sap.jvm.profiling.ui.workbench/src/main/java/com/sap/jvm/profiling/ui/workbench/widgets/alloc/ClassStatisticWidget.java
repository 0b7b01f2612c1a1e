package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.ClassStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table of allocated classes, using the called action set rather than the calling one.
 */
@SuppressWarnings("synthetic-access")
public final class ClassStatisticWidget extends TableModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public ClassStatisticWidget(final Composite parent, final ClassStatisticController controller)
	{
		super(controller, parent, 2, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT);
		}
		
		// from this model to
		{
			// all
			add(this.actions.GET_SELECTED_ARRAY_LENGTH_STATISTIC);
			
			// select outself and remove alloc class statistic action
			remove(this.actions.GET_SELECTED_CLASS_STATISTIC);
		}
		
		// from other model to this
		{
			// Offers filtering by allocated class. The thread annotation, thread id and thread
			// name widgets add the same action.
			add(this.actions.FILTER_BY_ALLOCATED_CLASS);
			
			// all
			add(this.actions.GET_SELECTED_ARRAY_LENGTH_HISTOGRAM);
		}
	}
}
