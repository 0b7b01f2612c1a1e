package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Thread name statistic table as widget.
 * 
 * @see ThreadNameStatisticController
 * 
 */
public final class ThreadNameStatisticWidget extends
						TableModelWidgetBase<CalledActionProvider> {

	/**
	 * Creates a thread name statistic table from the given controller in the given
	 * Parent.
	 * 
	 * @param parent the parent for the table
	 * @param controller a threadNameStatisticController
	 */
	public ThreadNameStatisticWidget(
			      		   Composite                          parent, 
			      		   ThreadNameStatisticController controller) {
		super(controller, 
			  parent, 
			  2, 
			  new CalledActionProvider());
	    // Besides the default actions, this offers switching to the thread id statistic.
	    // ThreadIdStatisticWidget offers the reverse switch back to this view.
	    add(actions.GROUP_DEFAULT);
	    add(actions.AS_CALLED_THREAD_ID_STATISTIC);
	}

}
