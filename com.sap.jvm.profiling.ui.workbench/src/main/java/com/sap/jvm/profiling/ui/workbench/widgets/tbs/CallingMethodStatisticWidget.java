/*
 * Builds a table view for the ungrouped calling method statistic with default calling, inlining
 * and variant actions. It is the only calling view here that adds FILTER_BY_METHOD, and it drops
 * the plain statistic variant.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticWidget(Composite parent, CallingMethodStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
		
		add(actions.GROUP_INLINING);
		
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		
		add(actions.FILTER_BY_METHOD);
		
		remove(actions.AS_CALLING_METHOD_STATISTIC);
	}
}
