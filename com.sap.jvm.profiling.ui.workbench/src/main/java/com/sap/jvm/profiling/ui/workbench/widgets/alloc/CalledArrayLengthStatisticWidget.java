/*
 * Table widget for a called array-length statistic; it builds a CalledActionProvider from the same
 * controller and installs GROUP_DEFAULT_CALLED, which by then includes allocation types when
 * supported.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledArrayLengthStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CalledArrayLengthStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledArrayLengthStatisticWidget(
		Composite parent,
		CalledArrayLengthStatisticController controller
	)
	{
		super(controller, parent, SWT.MULTI,new CalledActionProvider(controller));
		add(actions.GROUP_DEFAULT_CALLED);	
	}
}
