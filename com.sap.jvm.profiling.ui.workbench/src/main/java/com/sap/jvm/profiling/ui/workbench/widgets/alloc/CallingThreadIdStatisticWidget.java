package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table widget keyed by thread id.
 */
public final class CallingThreadIdStatisticWidget extends TableModelWidgetBase<CallingActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public CallingThreadIdStatisticWidget(final Composite parent, final CallingThreadIdStatisticController controller)
	{
		super(controller, parent, 2, new CallingActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT_CALLING);
		}
		
		// from thread id -> thread name
		{
			// Paired with the thread-name widget, which offers the reverse switch, so users can
			// move either way between the two views.
			add(this.actions.AS_CALLING_THREAD_NAME_STATISTIC);
		}
	}
}
