/*
 * Tree view over a CalledMethodTreeController that carries only the called default actions, with
 * no inlining or variant groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {

	public CalledMethodTreeWidget(Composite parent, CalledMethodTreeController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	}

}
