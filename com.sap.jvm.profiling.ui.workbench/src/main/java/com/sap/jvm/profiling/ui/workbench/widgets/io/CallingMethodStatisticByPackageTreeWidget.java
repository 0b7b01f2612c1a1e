/*
 * Tree view over a CallingMethodStatisticByPackageTreeController with the calling default actions,
 * the calling variants and JDK IO inlining.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByPackageTreeWidget(Composite parent, CallingMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		// Here the own variant is removed before the JDK IO inlining group is added, and unlike
		// the by-package table no general inlining group is added.
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);
		add(actions.GROUP_JDK_IO_INLINING);
	}

}
