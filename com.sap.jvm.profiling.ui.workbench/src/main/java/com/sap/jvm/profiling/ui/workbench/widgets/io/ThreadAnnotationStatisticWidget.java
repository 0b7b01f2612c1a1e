/*
 * A table for thread annotation statistics. It uses the shared table base with a called action
 * provider and the default group, then drops one annotation group entry.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class ThreadAnnotationStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	public ThreadAnnotationStatisticWidget(Composite parent, ThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT);
		// The entry is chosen by the controller's slot within the annotation group, so each
		// annotation kind hides its own entry.
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS);
	}
}
