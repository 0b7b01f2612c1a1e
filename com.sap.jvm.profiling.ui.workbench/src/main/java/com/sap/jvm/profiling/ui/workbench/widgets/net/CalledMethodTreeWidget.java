/*
 * Builds a tree view over a called method tree controller that offers exactly the called default
 * action group, with nothing added or removed.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {

	public CalledMethodTreeWidget(Composite parent, CalledMethodTreeController controller) {
		// The provider is created here and belongs to this widget alone.
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	}

}
