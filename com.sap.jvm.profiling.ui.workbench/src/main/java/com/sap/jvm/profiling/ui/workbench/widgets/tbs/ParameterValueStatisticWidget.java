/*
 * Builds a table view over a parameter value statistic controller with a fresh
 * CalledActionProvider, adding the default called actions and a selected method invocation action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.ParameterValueStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class ParameterValueStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public ParameterValueStatisticWidget(Composite parent, ParameterValueStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLED);

        // Shares this action with the method parameter widget, which also offers the selected
        // parameter value statistic.
        add(actions.GET_SELECTED_METHOD_INVOCATION_STATISTIC);
	}
}
