/*
 * Builds a tree view of called methods by package tree. It adds the called defaults, the method
 * statistic variants without the package-tree entry, and the JDK network inlining group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {

	public CalledMethodStatisticByPackageTreeWidget(Composite parent, CalledMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE);
		// This widget adds no GROUP_INLINING, unlike the table variants, and its JDK inlining
		// group is added after the removal.
		add(actions.GROUP_JDK_NETWORK_INLINING);
	}

}
