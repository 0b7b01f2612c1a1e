/*
 * Table view over a CalledOpenFileStatisticController that starts from the called default actions.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CalledOpenFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledOpenFileStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {

	public CalledOpenFileStatisticWidget(Composite parent, CalledOpenFileStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
		add(actions.GROUP_DEFAULT_CALLED);
		// Adds the detailed file drill-down and drops both the file and the open-file drill-downs,
		// the latter matching this widget's own kind.
		add(actions.GET_SELECTED_CALLED_DETAILED_FILE_STATISTIC);
		remove(actions.GET_SELECTED_CALLED_FILE_STATISTIC);
		remove(actions.GET_SELECTED_CALLED_OPEN_FILE_STATISTIC);
	}

}
