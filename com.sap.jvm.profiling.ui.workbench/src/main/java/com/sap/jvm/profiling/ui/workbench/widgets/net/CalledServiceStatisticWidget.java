/*
 * Builds the table view for called service statistics. It offers the called default actions plus
 * the detailed socket statistic, without the service statistic action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledServiceStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledServiceStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledServiceStatisticWidget(Composite parent, CalledServiceStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLED);
		this.add(actions.GET_SELECTED_CALLED_DETAILED_SOCKET_STATISTIC);
		// Placed after the group add, so it prunes an entry that GROUP_DEFAULT_CALLED may have
		// brought in.
		this.remove(actions.GET_SELECTED_CALLED_SERVICE_STATISTIC);
	}
}
