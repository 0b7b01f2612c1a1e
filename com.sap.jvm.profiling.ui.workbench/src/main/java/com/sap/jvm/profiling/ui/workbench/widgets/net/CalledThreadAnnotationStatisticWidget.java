/*
 * Builds the table view for called thread annotation statistics. It starts from the called default
 * actions and prunes the annotation group using the controller's slot.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadAnnotationStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledThreadAnnotationStatisticWidget(Composite parent, CalledThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLED);
		// getSlot() is read once here, at construction, and handed to removeBySlot together with
		// GROUP_ANNOTATIONS_CALLED.
		this.removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLED);
	}
}
