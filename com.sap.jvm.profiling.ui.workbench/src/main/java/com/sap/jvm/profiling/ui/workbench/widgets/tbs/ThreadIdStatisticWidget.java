package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Thread id statistic table as widget.
 * 
 * @see ThreadIdStatisticController
 * 
 */
public final class ThreadIdStatisticWidget extends
						TableModelWidgetBase<CalledActionProvider> {

	/**
	 * Creates a thread id statistic table from the given controller in the given
	 * Parent.
	 * 
	 * @param parent the parent for the table
	 * @param controller a threadIdStatisticController
	 */
	public ThreadIdStatisticWidget(
			      		  Composite                        parent, 
			      		  ThreadIdStatisticController controller) {
		super(controller, 
			  parent, 
			  2, 
			  new CalledActionProvider());
		// Besides the default actions, this offers switching to the thread name statistic.
		// ThreadNameStatisticWidget offers the reverse switch to this view.
		add(actions.GROUP_DEFAULT);
		add(actions.AS_CALLED_THREAD_NAME_STATISTIC);
	}

}
