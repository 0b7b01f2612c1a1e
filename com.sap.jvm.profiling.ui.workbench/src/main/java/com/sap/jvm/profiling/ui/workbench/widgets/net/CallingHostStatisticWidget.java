/*
 * Builds the table view for calling host statistics. It offers the calling default actions plus
 * the detailed socket statistic, which that group lacks, and removes the host statistic action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingHostStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingHostStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingHostStatisticWidget(Composite parent, CallingHostStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GET_SELECTED_CALLING_DETAILED_SOCKET_STATISTIC);
		// GROUP_DEFAULT_CALLING lists GET_SELECTED_CALLING_HOST_STATISTIC, so this removal must
		// follow the group add.
		this.remove(actions.GET_SELECTED_CALLING_HOST_STATISTIC);
	}
}
