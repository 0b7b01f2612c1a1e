package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Thread annotation statistic table as widget.
 * 
 * @see ThreadAnnotationStatisticController
 * 
 */
public final class ThreadAnnotationStatisticWidget extends
						TableModelWidgetBase<CalledActionProvider> {

	/**
	 * Creates a thread annotation statistic table from the given controller in the given
	 * Parent.
	 * 
	 * @param parent the parent for the table
	 * @param controller a threadAnnotationStatisticController
	 */
	public ThreadAnnotationStatisticWidget(
						 Composite                         parent, 
						 ThreadAnnotationStatisticController controller) {
		super(controller, 
			  parent, 
			  2, 
			  new CalledActionProvider());
		// The default actions are added first. Then the annotation-group action tied to this
		// controller's slot is removed, so that action is not offered from a table already built
		// on that slot.
		add(actions.GROUP_DEFAULT);
		removeBySlot(controller.getSlot(),
				actions.GROUP_ANNOTATIONS);
	}

}
