package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table of allocations keyed by thread id.
 */
public final class ThreadIdStatisticWidget extends TableModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public ThreadIdStatisticWidget(final Composite parent, final ThreadIdStatisticController controller)
	{
		super(controller, parent, 2, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT);
		}
		
		// from this model to
		{
			// Switches to the thread-name view. The thread-name widget adds the reverse switch.
			add(this.actions.AS_THREAD_NAME_STATISTIC);
		}
		
		{
			// Same class filter as the thread-name widget.
			add(this.actions.FILTER_BY_ALLOCATED_CLASS);
		}
	}
}
