/*
 * Shows array length statistics in a table that allows multiple selection (SWT.MULTI). Its action
 * set is the default group plus the array length statistic and the filter by allocated class.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class ArrayLengthStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	
	public ArrayLengthStatisticWidget(final Composite parent, final ArrayLengthStatisticController input) {
		super(input, parent, SWT.MULTI, new CalledActionProvider((ResourceController) input));
		
		add(actions.GROUP_DEFAULT);
		add(actions.GET_SELECTED_ARRAY_LENGTH_STATISTIC);
		add(actions.FILTER_BY_ALLOCATED_CLASS);	
	}
}
