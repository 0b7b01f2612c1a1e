/*
 * Table widget for a called filter statistic that pairs its controller with a new
 * CalledActionProvider and offers only GROUP_DEFAULT_FILTER, the reduced group of method-filter
 * and snapshot actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledFilterStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	
	public CalledFilterStatisticWidget(Composite parent, final CalledFilterStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
    	add(actions.GROUP_DEFAULT_FILTER);
	}
}
