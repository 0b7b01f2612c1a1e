/*
 * Builds the table view for calling-method statistics grouped by class. It adds the default,
 * inlining, JDK network inlining and method-statistic variant groups, then drops the by-class
 * conversion.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByClassWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByClassWidget(Composite parent, CallingMethodStatisticByClassController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GROUP_INLINING);
		this.add(actions.GROUP_JDK_NETWORK_INLINING);
		this.add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// Runs after GROUP_CALLING_METHOD_STATISTIC_VARIANTS is added, so a by-class entry that
		// group may carry is removed again.
		this.remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS);
	}
}
