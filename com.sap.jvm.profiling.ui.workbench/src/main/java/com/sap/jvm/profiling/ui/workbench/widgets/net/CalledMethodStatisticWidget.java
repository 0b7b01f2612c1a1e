/*
 * Builds the flat called method statistic table. Among the widgets here, it alone adds
 * FILTER_BY_METHOD, next to the called defaults, inlining groups and variants.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledMethodStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledMethodStatisticWidget(Composite parent, CalledMethodStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		add(actions.GROUP_INLINING);
		add(actions.GROUP_JDK_NETWORK_INLINING);
		add(actions.GROUP_CALLED_METHOD_STATISTIC_VARIANTS);
		// This action routes to CalledActionProvider.filterByMethod, which yields null when the
		// widget supplies no allocation filters.
		add(actions.FILTER_BY_METHOD);
		remove(actions.AS_CALLED_METHOD_STATISTIC);
	}

}
