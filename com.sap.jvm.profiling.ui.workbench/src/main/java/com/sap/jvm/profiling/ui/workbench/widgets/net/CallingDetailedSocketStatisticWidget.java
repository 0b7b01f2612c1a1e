/*
 * Builds the table view for calling detailed socket statistics. It takes the calling default
 * actions and drops the socket statistic action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingDetailedSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingDetailedSocketStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingDetailedSocketStatisticWidget(Composite parent, CallingDetailedSocketStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		// GROUP_DEFAULT_CALLING lists this action, so the removal has to come after the group add
		// or it would have nothing to take out.
		this.remove(actions.GET_SELECTED_CALLING_SOCKET_STATISTIC);
	}
}
