package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Tree widget that offers only the default calling actions.
 */
@SuppressWarnings("synthetic-access")
public final class CallingMethodTreeWidget extends TreeModelWidgetBase<CallingActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public CallingMethodTreeWidget(final Composite parent, final CallingMethodTreeController controller)
	{
		// Actions can only be added once this super call has returned.
		super(controller, parent, 2, new CallingActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT_CALLING);
		}
	}
}
