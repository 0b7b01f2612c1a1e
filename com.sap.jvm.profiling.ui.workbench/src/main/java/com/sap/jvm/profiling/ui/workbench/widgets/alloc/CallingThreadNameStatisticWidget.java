package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table widget keyed by thread name.
 */
public final class CallingThreadNameStatisticWidget extends TableModelWidgetBase<CallingActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public CallingThreadNameStatisticWidget(final Composite parent, final CallingThreadNameStatisticController controller)
	{
		super(controller, parent, 2, new CallingActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT_CALLING);
		}
		
		// from thread name -> thread id
		{
			// Counterpart of the thread-id widget's switch. Dropping either one breaks the round
			// trip between the two views.
			add(this.actions.AS_CALLING_THREAD_ID_STATISTIC);
		}
	}
}
