/*
 * A table for detailed file statistics. It uses the shared table base with a called action
 * provider, adds the default group and the detailed-file action, and then removes the file and
 * open-file actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.DetailedFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class DetailedFileStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	public DetailedFileStatisticWidget(Composite parent, DetailedFileStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT);
		add(actions.GET_SELECTED_DETAILED_FILE_STATISTIC);
		// The removals run after the group and the extra action are added, so the last calls
		// decide which actions remain.
		remove(actions.GET_SELECTED_FILE_STATISTIC);
		remove(actions.GET_SELECTED_OPEN_FILE_STATISTIC);
	}
}
