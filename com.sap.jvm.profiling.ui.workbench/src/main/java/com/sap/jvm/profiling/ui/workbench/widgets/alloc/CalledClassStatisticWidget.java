/*
 * Table widget for a called class statistic. It installs the called default set, adds the called
 * array-length statistic and histogram entries, and removes the called class-statistic entry that
 * the default set contains.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledClassStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CalledClassStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledClassStatisticWidget(
		Composite parent,
		CalledClassStatisticController controller
	)
	{
		super(controller, parent, SWT.MULTI, new CalledActionProvider(controller));
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GET_SELECTED_CALLED_ARRAY_LENGTH_STATISTIC);
		remove(actions.GET_SELECTED_CALLED_CLASS_STATISTIC);
		add(actions.GET_SELECTED_CALLED_ARRAY_LENGTH_HISTOGRAM);
	}
}
