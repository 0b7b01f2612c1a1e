/*
 * Builds a table view of called methods grouped by class with the same action groups as the
 * class-loader table, except that it drops the by-class variant.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByClassWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledMethodStatisticByClassWidget(Composite parent, CalledMethodStatisticByClassController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_JDK_NETWORK_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		// This removal follows all four adds, as it does in the sibling method statistic widgets.
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS);
	}

}
