package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * A widget displaying thread annotation statistic view of a network snapshot as seen from the calling side.
 */
public final class CallingThreadAnnotationStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {


	/**
     * @param parent
     *            the parent composite
     * @param tableModelController
     *            a controller to retrieve and set the data
     */
	public CallingThreadAnnotationStatisticWidget(Composite parent, CallingThreadAnnotationStatisticController tableModelController) {
		super(tableModelController, parent, 2, new CallingActionProvider());
		this.add(this.actions.GROUP_DEFAULT_CALLING);
		// Only the annotation action for this controller's slot is removed, so the other
		// annotation kinds stay reachable. It runs after the default group is added so that entry
		// is gone too.
		this.removeBySlot(tableModelController.getSlot(), this.actions.GROUP_ANNOTATIONS_CALLING);
	}
}
