/*
 * Action provider with no actions of its own; its setWidget override only passes the widget on to
 * the base class.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;

/**
 * Empty {@link ActionProvider} without any actions.
 */
public final class ClsEmptyActionProvider extends ActionProvider {
	
	@Override
	public void setWidget(ResourceControllerViewWidget anWidget) {
		super.setWidget(anWidget);
	}
}
