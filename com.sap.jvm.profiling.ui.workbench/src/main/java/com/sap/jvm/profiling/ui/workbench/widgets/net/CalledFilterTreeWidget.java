/*
 * Builds a tree view over a called filter tree controller that offers only the filter action
 * group, the same actions as the filter statistic table.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledFilterTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledFilterTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {

	public CalledFilterTreeWidget(Composite parent, CalledFilterTreeController controller) {
		// The tree base takes the same constructor arguments as the table widgets, including a
		// fresh provider.
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_FILTER);
	}

}
