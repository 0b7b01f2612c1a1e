/*
 * Tree form of the called filter view: it builds on TreeModelWidgetBase with its own
 * CalledActionProvider and, like the table form, adds only the GROUP_DEFAULT_FILTER actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledFilterTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {
	
	public CalledFilterTreeWidget(Composite parent, CalledFilterTreeController controller) {
		super(controller, parent, 2, new CalledActionProvider());
	    add(actions.GROUP_DEFAULT_FILTER);
	}
}
