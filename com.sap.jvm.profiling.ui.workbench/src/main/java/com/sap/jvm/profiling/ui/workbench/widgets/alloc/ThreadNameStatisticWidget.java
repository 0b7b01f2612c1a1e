package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table of allocations keyed by thread name.
 */
public final class ThreadNameStatisticWidget extends TableModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public ThreadNameStatisticWidget(final Composite parent, final ThreadNameStatisticController controller)
	{
		super(controller, parent, 2, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT);
		}
		
		// from this model to
		{
			// Reverse of the switch on the thread-id widget.
			add(this.actions.AS_THREAD_ID_STATISTIC);
		}
		
		{
			// Keeps the class filter in step with the thread-id widget.
			add(this.actions.FILTER_BY_ALLOCATED_CLASS);
		}
	}
}
