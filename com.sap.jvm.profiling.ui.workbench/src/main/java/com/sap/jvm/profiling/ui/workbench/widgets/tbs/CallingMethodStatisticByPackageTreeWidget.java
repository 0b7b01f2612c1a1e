/*
 * Builds a tree view for the calling method statistic grouped by package tree. The constructor
 * adds the default calling and statistic variant groups, without the inlining group the table
 * variants add, then drops the package tree entry.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByPackageTreeWidget(Composite parent, CallingMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
		
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE_TREE);
	}
}
