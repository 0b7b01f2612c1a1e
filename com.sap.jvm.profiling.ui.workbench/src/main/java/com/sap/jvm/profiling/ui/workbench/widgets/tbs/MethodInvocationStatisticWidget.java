/*
 * Builds a table view over a method invocation statistic controller with a fresh
 * CalledActionProvider, offering only the default called action group and passing 2 to the base
 * like the other tables.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class MethodInvocationStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public MethodInvocationStatisticWidget(Composite parent, MethodInvocationStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLED);
	}
}
