/*
 * Builds a table view for the calling thread name statistic with the default calling actions plus
 * a switch to the thread id view, mirroring the thread id widget.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingThreadNameStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingThreadNameStatisticWidget(Composite parent, CallingThreadNameStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
		
		add(actions.AS_CALLING_THREAD_ID_STATISTIC);
	}
}
