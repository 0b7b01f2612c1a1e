/*
 * A table view of thread annotation statistics for one annotation slot, linking back to method
 * parameter statistics for the selection.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.mpt;

import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Viewer for the thread annotation statistic element.
 */
public final class ThreadAnnotationStatisticWidget 
	extends TableModelWidgetBase<CalledActionProvider> {
	
	/**
	 * Constructor.
	 * 
	 * @param controller The edit controller to display.
	 */
	public ThreadAnnotationStatisticWidget(
			Composite parent,
			ThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		this.add(actions.GET_SELECTED_METHOD_PARAMETER_STATISTIC);
		this.add(actions.GROUP_DEFAULT);
		// Must follow the GROUP_DEFAULT add, because that set contains GROUP_ANNOTATIONS; the
		// controller's slot tells removeBySlot which annotation entry to act on.
		this.removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS);
	}

}
