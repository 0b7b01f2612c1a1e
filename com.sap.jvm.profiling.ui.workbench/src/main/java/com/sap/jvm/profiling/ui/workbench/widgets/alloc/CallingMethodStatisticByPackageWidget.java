package com.sap.jvm.profiling.ui.workbench.widgets.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Silences only an Eclipse compiler warning.
 */
@SuppressWarnings("synthetic-access")
public final class CallingMethodStatisticByPackageWidget extends TableModelWidgetBase<CallingActionProvider>
{
	/**
	 * Creates a new widget
	 * @param parent 
	 * 				the parent of this widget
	 * @param controller
	 * 				the controller of the represented model
	 */
	public CallingMethodStatisticByPackageWidget(final Composite parent, final CallingMethodStatisticByPackageController controller)
	{
		// The cast fails with ClassCastException unless the controller is also a
		// ResourceController.
		super(controller, parent, 2, new CallingActionProvider((ResourceController) controller));
		
		add(this.actions.GROUP_DEFAULT_CALLING);
		add(this.actions.GROUP_INLINING);
		add(this.actions.GROUP_CALLING_METHOD_STATISTIC_VARIANTS);
		
		
		
		// remove actions that point to the model itself 
		{
			// Kept after the group adds so that none of them can bring this self-pointing action
			// back.
			remove(this.actions.AS_CALLING_METHOD_STATISTIC_BY_PACKAGE);
		}
	}
}
