package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.MethodInvocationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Viewer for the method invocation statistic element.
 */
public final class MethodInvocationStatisticWidget 
	extends TableModelWidgetBase<CalledActionProvider> {
	
	/**
	 * Constructor.
	 * 
	 * @param controller The edit controller to display.
	 */
	public MethodInvocationStatisticWidget(
			Composite parent,
			MethodInvocationStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		// The drill-down to the calling tree is registered first. GROUP_DEFAULT goes last, as on
		// every page in this package.
		this.add(actions.GET_SELECTED_CALLING_METHOD_TREE);
		this.add(actions.GROUP_DEFAULT);
	}

}
