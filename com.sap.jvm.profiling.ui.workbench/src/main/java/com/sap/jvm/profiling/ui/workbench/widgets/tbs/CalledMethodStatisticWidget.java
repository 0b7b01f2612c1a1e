/*
 * Table widget for the flat called-method statistic. Besides the called default, inlining and
 * variant groups, it alone offers FILTER_BY_METHOD, and it removes the AS_CALLED_METHOD_STATISTIC
 * variant.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	
	public CalledMethodStatisticWidget(Composite parent, CalledMethodStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	    add(actions.GROUP_INLINING);
	    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
	    add(actions.FILTER_BY_METHOD);
	    remove(actions.AS_CALLED_METHOD_STATISTIC);
	}
	
}
