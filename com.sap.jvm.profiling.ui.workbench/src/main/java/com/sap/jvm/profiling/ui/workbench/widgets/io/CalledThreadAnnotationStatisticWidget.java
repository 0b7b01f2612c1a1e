/*
 * Table view over a CalledThreadAnnotationStatisticController with the called default actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadAnnotationStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledThreadAnnotationStatisticWidget(Composite parent, CalledThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		// Unlike the plain remove calls in the sibling widgets, this removal also takes the
		// controller's slot, so what is dropped is tied to that slot rather than to one fixed
		// action.
		removeBySlot(controller.getSlot(),actions.GROUP_ANNOTATIONS_CALLED);
	}

}
