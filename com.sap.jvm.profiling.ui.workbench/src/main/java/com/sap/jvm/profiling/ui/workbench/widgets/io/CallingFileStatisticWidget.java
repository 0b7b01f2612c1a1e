/*
 * Table view over a CallingFileStatisticController with the calling default actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingFileStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingFileStatisticWidget(Composite parent, CallingFileStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		// Adds the detailed-file drill-down, which GROUP_DEFAULT_CALLING does not contain, then
		// removes the file-statistic entry that matches this widget's own kind.
		add(actions.GET_SELECTED_CALLING_DETAILED_FILE_STATISTIC);
		remove(actions.GET_SELECTED_CALLING_FILE_STATISTIC);
	}

}
