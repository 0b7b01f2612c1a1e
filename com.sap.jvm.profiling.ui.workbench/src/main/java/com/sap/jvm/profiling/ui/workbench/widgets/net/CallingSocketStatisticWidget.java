package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * A widget displaying socket statistic of a network snapshot as seen from the calling side.
 */
public final class CallingSocketStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {


	/**
     * @param parent
     *            the parent composite
     * @param tableModelController
     *            a controller to retrieve and set the data
     */
	public CallingSocketStatisticWidget(Composite parent, CallingSocketStatisticController tableModelController) {
		super(tableModelController, parent, 2, new CallingActionProvider());
		this.add(this.actions.GROUP_DEFAULT_CALLING);
		this.add(this.actions.GET_SELECTED_CALLING_DETAILED_SOCKET_STATISTIC);
		// This view already shows the calling socket statistic, so its own drill-down is removed.
		// The removal comes after the group is added so it also covers an entry the group brings
		// in.
		this.remove(this.actions.GET_SELECTED_CALLING_SOCKET_STATISTIC);
	}
}
