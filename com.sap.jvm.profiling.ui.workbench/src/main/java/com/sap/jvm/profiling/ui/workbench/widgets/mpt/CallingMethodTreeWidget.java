package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.CallingMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Viewer for the calling method tree.
 */
public final class CallingMethodTreeWidget 
	extends TreeModelWidgetBase<CallingActionProvider> { 
	
	/**
	 * Constructor.
	 * 
	 * @param controller The edit controller to display.
	 */
	public CallingMethodTreeWidget(
			Composite parent,
			CallingMethodTreeController controller) {
		// Unlike the table pages, this tree page adds no actions of its own. Only what the base
		// class and provider supply is offered.
		super(controller, parent, 2, new CallingActionProvider());
	}
	
}
