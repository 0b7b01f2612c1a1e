/*
 * A table for calling thread statistics listed by thread ID. It uses the shared table base with a
 * new calling action provider and the default calling action group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingThreadIdStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {
	public CallingThreadIdStatisticWidget(Composite parent, CallingThreadIdStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		// This adds the action that shows the same calling data as the thread-name statistic,
		// which is the counterpart of this view.
		add(actions.AS_CALLING_THREAD_NAME_STATISTIC);
	}
}
