/*
 * Report view for a GC report controller, built on the generic report widget with a GC action
 * provider and the default action group.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.model.gc.GcReportController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ReportModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class GcReportWidget extends ReportModelWidgetBase<GcActionProvider> {

	public GcReportWidget(Composite parent, final GcReportController controller) {
		super(controller, parent, 0, new GcActionProvider());
		add(actions.GROUP_DEFAULT);
	}

}
