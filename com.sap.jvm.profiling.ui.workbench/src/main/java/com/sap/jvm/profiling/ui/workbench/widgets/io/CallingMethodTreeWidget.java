/*
 * Tree view over a CallingMethodTreeController with the calling default actions and the JDK IO
 * inlining group, but no general inlining or variant groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodTreeWidget extends TreeModelWidgetBase<CallingActionProvider> {

	public CallingMethodTreeWidget(Composite parent, CallingMethodTreeController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		add(actions.GROUP_JDK_IO_INLINING);
	}

}
