/*
 * Binds to its widget by casting the widget's controller and storing it; every other behavior
 * comes from ActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.CallingMethodParameterController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;

/**
 * Provides workbench command actions for method parameter pages.
 */
public final class CallingActionProvider extends ActionProvider {
	
	private CallingMethodParameterController<?, ?> controller;

	public CallingActionProvider() {
	        super();
	}

	@Override
	public void setWidget(ResourceControllerViewWidget widget) {
		super.setWidget(widget);
		// Throws ClassCastException if the widget's controller is not a
		// CallingMethodParameterController.
		this.controller = (CallingMethodParameterController<?, ?>)widget.getController();
	}

}
