/*
 * Builds a table view over a called detailed socket statistic controller with its own
 * CalledActionProvider, offering the called default actions except the called socket statistic.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledDetailedSocketStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledDetailedSocketStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledDetailedSocketStatisticWidget(Composite parent, CalledDetailedSocketStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		// This comes after the add that brings this action in through GROUP_DEFAULT_CALLED.
		remove(actions.GET_SELECTED_CALLED_SOCKET_STATISTIC);
	}

}
