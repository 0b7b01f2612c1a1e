/*
 * Builds the table view for plain calling-method statistics. It is the only widget in this set
 * that adds FILTER_BY_METHOD besides the default, inlining, JDK network inlining and variant
 * groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticWidget(Composite parent, CallingMethodStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GROUP_INLINING);
		this.add(actions.GROUP_JDK_NETWORK_INLINING);
		this.add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		this.add(actions.FILTER_BY_METHOD);
		// Removed last, after the variants group that may contribute the plain method-statistic
		// conversion.
		this.remove(actions.AS_CALLING_METHOD_STATISTIC);
	}
}
