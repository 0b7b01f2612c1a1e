/*
 * Table widget for called-method statistics by package. It adds the called default, inlining and
 * statistic-variant groups, then removes AS_CALLED_METHOD_STATISTIC_BY_PACKAGE, the variant named
 * after its own grouping.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByPackageWidget extends TableModelWidgetBase<CalledActionProvider> {
	
	public CalledMethodStatisticByPackageWidget(Composite parent, CalledMethodStatisticByPackageController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	    add(actions.GROUP_INLINING);
	    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
	    remove(actions.AS_CALLED_METHOD_STATISTIC_BY_PACKAGE);
	}
}
