/*
 * Tree widget for a called JRuby method tree, installing the called default action set from a
 * CalledActionProvider built on the same controller.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledJRubyMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CalledJRubyMethodTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {

	public CalledJRubyMethodTreeWidget(
		Composite parent,
		CalledJRubyMethodTreeController controller
	)
	{
		super(controller, parent, SWT.MULTI, new CalledActionProvider(controller));
		add(actions.GROUP_DEFAULT_CALLED);
	}
}
