package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.MethodInvocationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Table of method invocations that offers only the default called actions, with nothing else added
 * or removed.
 */
@SuppressWarnings("synthetic-access")
public final class MethodInvocationStatisticWidget extends TableModelWidgetBase<CalledActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public MethodInvocationStatisticWidget(final Composite parent, final MethodInvocationStatisticController controller)
	{
		// Unlike the method parameter widget, this passes 2 rather than 4 to the base.
		super(controller, parent, 2, new CalledActionProvider((ResourceController) controller));
		
		// default actions
		{
			add(this.actions.GROUP_DEFAULT_CALLED);
		}
		
	}
}
