/*
 * Action provider for thread dump reports: when bound to a widget, it keeps that widget's
 * controller, typed as a ThreadDumpReportController.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.model.thread.ThreadDumpReportController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;

public final class ThreadDumpActionProvider extends ActionProvider {
    private ThreadDumpReportController controller;
    @Override
    public void setWidget(ResourceControllerViewWidget widget) {
        super.setWidget(widget);
        // The cast throws ClassCastException if the widget's controller is not a
        // ThreadDumpReportController.
        controller = (ThreadDumpReportController) widget.getController();
    }
}
