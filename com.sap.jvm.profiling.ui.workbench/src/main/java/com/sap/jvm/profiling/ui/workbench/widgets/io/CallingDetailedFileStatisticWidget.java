/*
 * Table view over a CallingDetailedFileStatisticController built on the calling default actions
 * from CallingActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.io;

import com.sap.jvm.profiling.controller.model.io.CallingDetailedFileStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CallingDetailedFileStatisticWidget extends TableModelWidgetBase<CallingActionProvider> {

	public CallingDetailedFileStatisticWidget(Composite parent, CallingDetailedFileStatisticController controller) {
		super(controller, parent, 2, new CallingActionProvider());
		add(actions.GROUP_DEFAULT_CALLING);
		// Only the file-statistic drill-down is removed from the default set; the open-file
		// drill-down stays available.
		remove(actions.GET_SELECTED_CALLING_FILE_STATISTIC);
	}

}
