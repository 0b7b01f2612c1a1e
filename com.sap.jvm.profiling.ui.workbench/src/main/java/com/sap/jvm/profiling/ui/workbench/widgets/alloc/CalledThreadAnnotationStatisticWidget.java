/*
 * Shows a thread-annotation statistic for called allocations as a table. A CalledActionProvider is
 * built on the controller, and its default actions are enabled except those that would lead back
 * to this view.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadAnnotationStatisticWidget extends
		TableModelWidgetBase<CalledActionProvider> {
	public CalledThreadAnnotationStatisticWidget(
			Composite parent,
			CalledThreadAnnotationStatisticController controller) {
		super(
				controller,
				parent,
				2,
				new CalledActionProvider(
						controller));

		add(actions.GROUP_DEFAULT_CALLED);
		// The default group is added first, and then this single member is removed from it.
		remove(actions.GET_SELECTED_CALLED_METHOD_TREE);

		// The controller's own slot is passed, so that only the annotation action tied to that
		// slot is removed. The annotation actions for other slots stay available.
		removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLED);
	}
}
