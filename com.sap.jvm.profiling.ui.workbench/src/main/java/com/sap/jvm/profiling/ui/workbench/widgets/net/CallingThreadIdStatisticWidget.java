package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * A widget displaying thread ID statistic of a network snapshot as seen from the calling side.
 */
public final class CallingThreadIdStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {


	/**
     * @param parent
     *            the parent composite
     * @param tableModelController
     *            a controller to retrieve and set the data
     */
	public CallingThreadIdStatisticWidget(Composite parent, CallingThreadIdStatisticController tableModelController) {
		super(tableModelController, parent, 2, new CallingActionProvider());
		this.add(this.actions.GROUP_DEFAULT_CALLING);
		// Lets the user switch to the same data keyed by thread name. The thread name widget
		// offers the matching switch back to thread ID.
		this.add(this.actions.AS_CALLING_THREAD_NAME_STATISTIC);
	}
}
