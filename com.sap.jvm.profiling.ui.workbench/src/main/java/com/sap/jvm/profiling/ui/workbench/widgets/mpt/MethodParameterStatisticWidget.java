/*
 * A table view of method parameter statistics whose actions drill into calling trees, parameter
 * values and invocation statistics for the selection, followed by the shared default group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Viewer for the method parameter statistic element.
 */
public final class MethodParameterStatisticWidget 
	extends TableModelWidgetBase<CalledActionProvider> { 
	
	/**
	 * Constructor.
	 * 
	 * @param controller The edit controller to display.
	 */
	public MethodParameterStatisticWidget(
			Composite parent,
			MethodParameterStatisticController controller) {
		super(controller, parent, 4, new CalledActionProvider());
		this.add(actions.GET_SELECTED_CALLING_METHOD_TREE);
		this.add(actions.GET_SELECTED_PARAMETER_VALUE_STATISTIC);
		this.add(actions.GET_SELECTED_METHOD_INVOCATION_STATISTIC);
		// Added last, so the shared group follows the three drill-down actions.
		this.add(actions.GROUP_DEFAULT);
	}
	
}
