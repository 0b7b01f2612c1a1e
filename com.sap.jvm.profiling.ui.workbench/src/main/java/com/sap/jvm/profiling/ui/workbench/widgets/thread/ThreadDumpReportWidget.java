/*
 * Report widget for thread dumps that hands its controller and parent to the shared report base,
 * with no SWT style bits and a ThreadDumpActionProvider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.model.thread.ThreadDumpReportController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ReportModelWidgetBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Widget to display thread dump report
 */
public final class ThreadDumpReportWidget extends ReportModelWidgetBase<ThreadDumpActionProvider> {
    public ThreadDumpReportWidget (Composite parent, ThreadDumpReportController controller) {
        // Each widget builds its own provider, so report widgets never share one provider
        // instance.
        super(controller, parent, SWT.NONE, new ThreadDumpActionProvider());
    }
}
