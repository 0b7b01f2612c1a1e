/*
 * Builds a table view for the calling thread id statistic with the default calling actions and a
 * switch to the thread name view.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingThreadIdStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingThreadIdStatisticWidget(Composite parent, CallingThreadIdStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
		
		// This action is not part of GROUP_DEFAULT_CALLING.
		add(actions.AS_CALLING_THREAD_NAME_STATISTIC);
	}
}
