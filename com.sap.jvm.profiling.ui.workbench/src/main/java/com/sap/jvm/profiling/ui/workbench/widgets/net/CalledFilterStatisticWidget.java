/*
 * Builds a table view over a called filter statistic controller whose only actions are
 * GROUP_DEFAULT_FILTER, meaning the filter method group plus snapshot creation.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.net;

import com.sap.jvm.profiling.controller.model.net.CalledFilterStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledFilterStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledFilterStatisticWidget(Composite parent, CalledFilterStatisticController controller) {
		// The inherited actions field is typed as CalledActionProvider, which is why the
		// provider's own groups are reachable from it.
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_FILTER);
	}

}
