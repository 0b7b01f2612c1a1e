/*
 * Builds a table view over a method parameter statistic controller with a fresh
 * CalledActionProvider. It passes 4 to the base where the other table widgets pass 2, and adds
 * selected parameter value and invocation actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class MethodParameterStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

    public MethodParameterStatisticWidget(Composite parent, MethodParameterStatisticController controller) {
        super(controller, parent, 4, new CalledActionProvider());
        add(actions.GROUP_DEFAULT_CALLED);
        add(actions.GET_SELECTED_PARAMETER_VALUE_STATISTIC);
        add(actions.GET_SELECTED_METHOD_INVOCATION_STATISTIC);
	}
}
