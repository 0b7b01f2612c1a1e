/*
 * A table for calling-side thread annotation statistics. It sets up the shared table base with a
 * new calling action provider and the default calling group, then drops one annotation group
 * entry.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingThreadAnnotationStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {
	public CallingThreadAnnotationStatisticWidget(Composite parent, CallingThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		// The entry to drop is chosen by the controller's slot within the calling annotation
		// group, so each annotation kind can get its own action set.
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLING);
	}
}
