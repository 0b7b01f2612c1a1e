/*
 * Tree widget for called-method statistics by package tree. Unlike the table widgets, it adds no
 * inlining group: only the called defaults and statistic variants, minus the package-tree variant
 * named after itself.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByPackageTreeWidget extends TreeModelWidgetBase<CalledActionProvider> {
	
	public CalledMethodStatisticByPackageTreeWidget(Composite parent, CalledMethodStatisticByPackageTreeController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	        add( actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS );
	        remove( actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE_TREE );
	}
}
