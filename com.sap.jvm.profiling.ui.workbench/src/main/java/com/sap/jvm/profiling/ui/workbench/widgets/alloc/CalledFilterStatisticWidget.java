/*
 * Table widget for a called filter statistic that installs only the reduced filter set, which
 * gains allocation types when the session supports stack allocations.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledFilterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CalledFilterStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledFilterStatisticWidget(
		Composite parent,
		CalledFilterStatisticController controller
	)
	{
		super(controller, parent, SWT.MULTI, new CalledActionProvider(controller));
		add(actions.GROUP_DEFAULT_FILTER);
	}
}
