/*
 * Builds the tree view for calling-method trees with the calling default actions and JDK network
 * inlining, but without GROUP_INLINING or the method-statistic variants.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodTreeWidget extends TreeModelWidgetBase<CallingActionProvider> {

	public CallingMethodTreeWidget(Composite parent, CallingMethodTreeController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GROUP_JDK_NETWORK_INLINING);
	}
}
