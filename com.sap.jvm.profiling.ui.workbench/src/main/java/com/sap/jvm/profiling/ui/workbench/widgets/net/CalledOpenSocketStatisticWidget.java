/*
 * Builds the table view for called open-socket statistics. It starts from the called provider's
 * default actions, adds the detailed socket statistic, and drops the socket and open-socket
 * statistic actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledOpenSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledOpenSocketStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledOpenSocketStatisticWidget(Composite parent, CalledOpenSocketStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLED);
		this.add(actions.GET_SELECTED_CALLED_DETAILED_SOCKET_STATISTIC);
		// Both removals run after the adds, so they act on entries that GROUP_DEFAULT_CALLED may
		// have just contributed.
		this.remove(actions.GET_SELECTED_CALLED_SOCKET_STATISTIC);
		this.remove(actions.GET_SELECTED_CALLED_OPEN_SOCKET_STATISTIC);
	}
}
