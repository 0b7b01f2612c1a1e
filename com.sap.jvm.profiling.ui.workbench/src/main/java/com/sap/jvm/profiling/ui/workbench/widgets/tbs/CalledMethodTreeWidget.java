/*
 * Tree widget for called methods that offers only GROUP_DEFAULT_CALLED, with no variant, inlining
 * or filter groups, on a new CalledActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {
	
	public CalledMethodTreeWidget(Composite parent, CalledMethodTreeController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	}
	
}
