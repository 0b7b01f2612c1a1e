/*
 * Builds a table view for one calling thread annotation statistic, adding the default calling
 * actions and the annotation group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingThreadAnnotationStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingThreadAnnotationStatisticWidget(Composite parent, CallingThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLING);
		
		add(actions.GROUP_ANNOTATIONS_CALLING);
		
		// The controller's slot selects which entry of the annotation group is removed, so the
		// remaining entries depend on the slot this controller holds.
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLING);
		
	}
}
