/*
 * Shows the called-method tree. A CalledActionProvider is built on the same controller, and only
 * the default called action group is added.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodTreeWidget extends
		TreeModelWidgetBase<CalledActionProvider> {
	public CalledMethodTreeWidget(Composite parent, CalledMethodTreeController controller) {
		super(
				controller,
				parent,
				2,
				new CalledActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLED);
	}
}
