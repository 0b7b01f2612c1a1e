/*
 * Builds the tree view for calling-method statistics by package tree. Unlike the table variants,
 * it adds no GROUP_INLINING, only the JDK network inlining group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByPackageTreeWidget(Composite parent, CallingMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// The removal follows the variants add. The JDK network inlining group is added after it,
		// last of all.
		this.remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);
		this.add(actions.GROUP_JDK_NETWORK_INLINING);
	}
}
