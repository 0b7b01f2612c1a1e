/*
 * Builds the table view for calling-method statistics grouped by package. It adds the default,
 * inlining, JDK network inlining and method-statistic variant groups, then drops the by-package
 * conversion.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByPackageWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByPackageWidget(Composite parent, CallingMethodStatisticByPackageController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GROUP_INLINING);
		this.add(actions.GROUP_JDK_NETWORK_INLINING);
		this.add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// Placed after the variants group add, so a by-package entry that group may bring in is
		// taken out.
		this.remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE);
	}
}
