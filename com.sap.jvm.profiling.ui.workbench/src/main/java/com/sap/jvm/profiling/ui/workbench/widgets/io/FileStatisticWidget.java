/*
 * A table for per-file transfer statistics. It uses the shared table base with a called action
 * provider and the default group, removes the plain file action and adds the detailed-file action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.FileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class FileStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	public FileStatisticWidget(Composite parent, FileStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT);
		remove(actions.GET_SELECTED_FILE_STATISTIC);
		add(actions.GET_SELECTED_DETAILED_FILE_STATISTIC);
	}
}
