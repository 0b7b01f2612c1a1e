package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.HostStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * A widget displaying host statistic of a network snapshot.
 */
public final class HostStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {


	/**
     * @param parent
     *            the parent composite
     * @param tableModelController
     *            a controller to retrieve and set the data
     */
	public HostStatisticWidget(Composite parent, HostStatisticController tableModelController) {
		super(tableModelController, parent, 2, new CalledActionProvider());
		this.add(this.actions.GROUP_DEFAULT);
		// From a selected host the user can drill into its detailed sockets and its latency. The
		// removal below comes after the group is added so it also covers an entry the group
		// supplies.
		this.add(this.actions.GET_SELECTED_DETAILED_SOCKET_STATISTIC);
		this.add(this.actions.GET_SELECTED_SOCKET_LATENCY_STATISTIC);
		this.remove(this.actions.GET_SELECTED_HOST_STATISTIC);  // remove current click command
	}
}
