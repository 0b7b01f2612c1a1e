/*
 * Table view over a CallingOpenFileStatisticController that starts from the calling default
 * actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingOpenFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingOpenFileStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingOpenFileStatisticWidget(Composite parent, CallingOpenFileStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		// Adds the detailed-file drill-down and removes both the file and the open-file
		// drill-downs, the latter matching this widget's own kind.
		add(actions.GET_SELECTED_CALLING_DETAILED_FILE_STATISTIC);
		remove(actions.GET_SELECTED_CALLING_FILE_STATISTIC);
		remove(actions.GET_SELECTED_CALLING_OPEN_FILE_STATISTIC);
	}

}
