package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table of thread annotations using the called action set.
 */
public final class ThreadAnnotationStatisticWidget extends TableModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public ThreadAnnotationStatisticWidget(final Composite parent, final ThreadAnnotationStatisticController controller)
	{
		super(controller, parent, 2, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT);
		}
		
		// from other model to this
		{
			add(this.actions.FILTER_BY_ALLOCATED_CLASS);
			
			// annotations
			{
				// Sits last so it acts on everything added above. Unlike in the calling variant,
				// GROUP_ANNOTATIONS itself is not added in this constructor.
				removeBySlot(controller.getSlot(), this.actions.GROUP_ANNOTATIONS);
			}
		}
	}
}
