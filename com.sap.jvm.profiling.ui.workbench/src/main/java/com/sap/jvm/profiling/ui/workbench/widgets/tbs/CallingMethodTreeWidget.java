/*
 * Shows a calling method tree through the tree widget base with a fresh CallingActionProvider,
 * adding only the default calling group, which already nests the compiled versus interpreted
 * entries.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodTreeWidget extends TreeModelWidgetBase<CallingActionProvider> {

	public CallingMethodTreeWidget(Composite parent, CallingMethodTreeController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
	}
}
