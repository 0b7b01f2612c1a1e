/*
 * A table view of parameter value statistics that offers calling-tree and invocation-statistic
 * drill-downs for the selection, followed by the shared default group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.ParameterValueStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Viewer for the parameter value statistic element.
 */
public final class ParameterValueStatisticWidget 
	extends TableModelWidgetBase<CalledActionProvider> {
	
	/**
	 * Constructor.
	 * 
	 * @param controller The edit controller to display.
	 */
	public ParameterValueStatisticWidget(
			Composite parent,
			ParameterValueStatisticController controller) {
		// This widget passes 2 to the base class, where the method parameter table passes 4.
		super(controller, parent, 2, new CalledActionProvider());
		this.add(actions.GET_SELECTED_CALLING_METHOD_TREE);
		this.add(actions.GET_SELECTED_METHOD_INVOCATION_STATISTIC);
		this.add(actions.GROUP_DEFAULT);
	}

}
