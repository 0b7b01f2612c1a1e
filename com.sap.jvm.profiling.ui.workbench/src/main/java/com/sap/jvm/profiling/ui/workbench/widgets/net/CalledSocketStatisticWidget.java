/*
 * Builds the table view for called socket statistics. It offers the called default actions plus
 * the detailed socket statistic, without the plain socket statistic action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledSocketStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledSocketStatisticWidget(Composite parent, CalledSocketStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		
		this.add(actions.GROUP_DEFAULT_CALLED);
		this.add(actions.GET_SELECTED_CALLED_DETAILED_SOCKET_STATISTIC);
		// Runs last, so an entry contributed by the group add above is taken out again.
		this.remove(actions.GET_SELECTED_CALLED_SOCKET_STATISTIC);
	}
}
