/*
 * Builds the table view for calling service statistics. It offers the calling default actions plus
 * the detailed socket statistic, without the service statistic action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingServiceStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingServiceStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingServiceStatisticWidget(Composite parent, CallingServiceStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GET_SELECTED_CALLING_DETAILED_SOCKET_STATISTIC);
		// GROUP_DEFAULT_CALLING lists GET_SELECTED_CALLING_SERVICE_STATISTIC, so this removal has
		// to follow the group add.
		this.remove(actions.GET_SELECTED_CALLING_SERVICE_STATISTIC);
	}
}
