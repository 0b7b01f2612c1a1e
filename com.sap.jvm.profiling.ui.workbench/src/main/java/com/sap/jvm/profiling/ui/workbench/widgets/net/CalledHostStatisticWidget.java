/*
 * Builds a table view over a called host statistic controller that adds the called detailed socket
 * statistic to the called defaults and drops the called host statistic.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledHostStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledHostStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledHostStatisticWidget(Composite parent, CalledHostStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		// GET_SELECTED_CALLED_DETAILED_SOCKET_STATISTIC is not part of GROUP_DEFAULT_CALLED, so it
		// is added separately here.
		add(actions.GET_SELECTED_CALLED_DETAILED_SOCKET_STATISTIC);
		remove(actions.GET_SELECTED_CALLED_HOST_STATISTIC);
	}

}
