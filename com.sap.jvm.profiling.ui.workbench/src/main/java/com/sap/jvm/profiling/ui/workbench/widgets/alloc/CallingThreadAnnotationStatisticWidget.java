package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table widget for the thread-annotation statistic of callers.
 */
public final class CallingThreadAnnotationStatisticWidget extends TableModelWidgetBase<CallingActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public CallingThreadAnnotationStatisticWidget(final Composite parent, final CallingThreadAnnotationStatisticController controller)
	{
		super(controller, parent, 2, new CallingActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT_CALLING);
		}
		
		// annotations
		{
			add(this.actions.GROUP_ANNOTATIONS_CALLING);
			// Follows the add so the slot-based removal sees the group's entries. Only those tied
			// to this controller's slot are dropped.
			removeBySlot(controller.getSlot(), this.actions.GROUP_ANNOTATIONS_CALLING);
		}
	}
}
