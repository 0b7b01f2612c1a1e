/*
 * Table widget for called-method statistics by class. It adds the called default, inlining and
 * called statistic-variant groups, then drops AS_CALLED_METHOD_STATISTIC_BY_CLASS, the variant
 * named after its own grouping.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticByClassWidget extends TableModelWidgetBase<CalledActionProvider> {
	
	public CalledMethodStatisticByClassWidget(Composite parent, CalledMethodStatisticByClassController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
	    add(actions.GROUP_INLINING);
	    add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
	    remove( actions.AS_CALLED_METHOD_STATISTIC_BY_CLASS );
	}
}
