/*
 * Builds the table view for calling open-socket statistics. It adds the detailed socket statistic
 * and removes both the socket and open-socket statistic actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CallingOpenSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingOpenSocketStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingOpenSocketStatisticWidget(Composite parent, CallingOpenSocketStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLING);
		this.add(actions.GET_SELECTED_CALLING_DETAILED_SOCKET_STATISTIC);
		this.remove(actions.GET_SELECTED_CALLING_SOCKET_STATISTIC);
		// GROUP_DEFAULT_CALLING lists both removed actions, so both removals must follow the group
		// add.
		this.remove(actions.GET_SELECTED_CALLING_OPEN_SOCKET_STATISTIC);
	}
}
