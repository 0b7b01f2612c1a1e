package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.DetailedSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * A widget displaying detailed socket statistic of a network snapshot.
 */
public final class DetailedSocketStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {


	/**
     * @param parent
     *            the parent composite
     * @param tableModelController
     *            a controller to retrieve and set the data
     */
	public DetailedSocketStatisticWidget(Composite parent, DetailedSocketStatisticController tableModelController) {
		super(tableModelController, parent, 2, new CalledActionProvider());
		this.add(this.actions.GROUP_DEFAULT);
		this.add(this.actions.GET_SELECTED_DETAILED_SOCKET_STATISTIC);
		// Both the plain and the open socket drill-downs are removed after the default group is
		// added. That leaves the detailed socket action as the only socket action of this view.
		this.remove(this.actions.GET_SELECTED_SOCKET_STATISTIC);
		this.remove(this.actions.GET_SELECTED_OPEN_SOCKET_STATISTIC);
	}
}
