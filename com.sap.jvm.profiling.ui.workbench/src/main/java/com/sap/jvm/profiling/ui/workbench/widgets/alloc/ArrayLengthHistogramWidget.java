/*
 * Shows an array length histogram as a value-set widget. Its context actions come from a
 * called-side action provider, adjusted in the constructor.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthHistogramController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ValueSetModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ArrayLengthHistogramWidget extends ValueSetModelWidgetBase<CalledActionProvider> {

	public ArrayLengthHistogramWidget(Composite parent, ArrayLengthHistogramController input) {
		super(input, parent, SWT.NONE, new CalledActionProvider((ResourceController) input));

		// The default group is added first, and the change and remove calls follow it so that they
		// act on that set. The calling-method tree action is relabelled, and the called-method
		// tree and class statistic actions are taken out.
		add(actions.GROUP_DEFAULT);
		change(actions.GET_SELECTED_CALLING_METHOD_TREE, I18n._s("Show Allocating Methods From Top"));
		add(actions.GET_SELECTED_ARRAY_LENGTH_STATISTIC);

		remove(actions.GET_SELECTED_CALLED_METHOD_TREE);
		remove(actions.GET_SELECTED_CLASS_STATISTIC);
		add(actions.FILTER_BY_ALLOCATED_CLASS);

	}
}
