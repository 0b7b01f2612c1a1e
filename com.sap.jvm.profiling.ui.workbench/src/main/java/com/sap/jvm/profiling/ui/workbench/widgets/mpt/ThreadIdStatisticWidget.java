package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.ThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Viewer for the thread ID statistic element.
 */
public final class ThreadIdStatisticWidget 
	extends TableModelWidgetBase<CalledActionProvider> {
	
	/**
	 * Constructor.
	 * 
	 * @param controller The edit controller to display.
	 */
	public ThreadIdStatisticWidget(
			Composite parent,
			ThreadIdStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		// Thread pages drill only into the method parameter statistic. The shared group follows.
		this.add(actions.GET_SELECTED_METHOD_PARAMETER_STATISTIC);
		this.add(actions.GROUP_DEFAULT);
	}

}
