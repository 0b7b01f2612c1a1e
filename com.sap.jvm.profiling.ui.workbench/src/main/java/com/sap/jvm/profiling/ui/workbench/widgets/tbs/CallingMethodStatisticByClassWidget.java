/*
 * Builds a table view for the calling method statistic grouped by class. The constructor adds the
 * default calling, inlining and statistic variant groups, then drops the by-class entry from the
 * variants it just added.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingMethodStatisticByClassWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingMethodStatisticByClassWidget(Composite parent, CallingMethodStatisticByClassController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
		
		add(actions.GROUP_INLINING);
		
		add(actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		
		remove(actions.AS_CALLING_METHOD_STATISTIC_BY_CLASS);
	}
}
