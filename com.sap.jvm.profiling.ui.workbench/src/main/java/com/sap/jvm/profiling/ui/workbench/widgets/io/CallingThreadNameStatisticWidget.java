/*
 * A table for calling thread statistics listed by thread name. It uses the shared table base with
 * a new calling action provider and the default calling action group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingThreadNameStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {
	public CallingThreadNameStatisticWidget(Composite parent, CallingThreadNameStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		// This adds the action that shows the same calling data as the thread-ID statistic, which
		// is the counterpart of this view.
		add(actions.AS_CALLING_THREAD_ID_STATISTIC);
	}
}
