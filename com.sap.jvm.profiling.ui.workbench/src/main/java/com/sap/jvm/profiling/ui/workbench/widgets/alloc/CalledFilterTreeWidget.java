/*
 * Tree widget for called filter results, installing the reduced filter set from a
 * CalledActionProvider built on the same controller.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledFilterTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CalledFilterTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {

	public CalledFilterTreeWidget(
		Composite parent,
		CalledFilterTreeController controller
	)
	{
		super(controller, parent, SWT.MULTI, new CalledActionProvider(controller));
		add(actions.GROUP_DEFAULT_FILTER); 
	}
}
