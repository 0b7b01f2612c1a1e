/*
 * A table for statistics on files left open. It uses the shared table base with a called action
 * provider and the default group, removes the file and open-file actions, and adds the
 * detailed-file action.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.OpenFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class OpenFileStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	public OpenFileStatisticWidget(Composite parent, OpenFileStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT);
		remove(actions.GET_SELECTED_FILE_STATISTIC);
		// The open-file action is removed because this view already shows that statistic.
		remove(actions.GET_SELECTED_OPEN_FILE_STATISTIC);
		add(actions.GET_SELECTED_DETAILED_FILE_STATISTIC);
	}
}
