package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;
import com.sap.jvm.profiling.thread.event.ThreadDumpsLastEvent;
import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionEventHandlerListenerBase;
import com.sap.jvm.profiling.ui.workbench.widgets.util.SetProgressInformation;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Implements the {@link ThreadDumpEventHandler} behavior.
 *
 */
class ThreadDumpEventHandlerListener extends ActionEventHandlerListenerBase implements ThreadDumpEventHandler {

    /**
     * The remote controller.
     */
    private final RemoteController remoteController;

    /**
     * Progress indicator that shows the progress of thread dumps.
     */
    private final SetProgressInformation progressIndicator;

    /**
     * Keeps the current number of received dumps.
     */
    private int receivedDumps;

    /**
     * Keeps the maximum number of dump as parameter passed on creation.
     */
    private final int maxThreadDumps;

    /**
     * Keeps delay between two dumps set by ui action, in nanoseconds.
     */
    private final long delayBetweenTwoDumps;

    /**
     * Creates a new {@link ThreadDumpEventHandlerListener} and registeres as thread dump event handler.
     * @param controller the remote controller.
     * @param executor the action executor.
     * @param progressIndicator the progress indicator.
     * @param maxThreadNum maximum number of dumps that should be received
     * @param period the period between two thread dumps
     */
    ThreadDumpEventHandlerListener(RemoteController controller, UiActionBase executor, SetProgressInformation progressIndicator, int maxThreadNum, long period) {
        super(controller, ProfilingTraceType.THREAD_DUMP_TRACE, executor, false);
        this.remoteController = controller;
        this.progressIndicator = progressIndicator;
        receivedDumps = 0;
        maxThreadDumps = maxThreadNum;
        //from milliseconds to nanoseconds
        delayBetweenTwoDumps = period * 1000 * 1000;
        // Registers itself on construction. release() must undo this on a failed enable, on the
        // last dump event, or on unexpected session end.
        this.remoteController.getProfilingSession().getReader().registerThreadDumpEventHandler(this);
    }

    @Override
    protected void sessionTerminatedUnexpected() {
        this.release();
    }

    /**
     * Unregisters the thread dump event handler.
     */
    private void release() {
        remoteController.getProfilingSession().getReader().unregisterThreadDumpEventHandler(this);
    }

    /**
     * {@inheritDoc}
     */
    public void handle(EnableThreadDumpsResponse response) {
        this.checkResponce(response);
        // On failure the error is shown asynchronously on the UI thread. The handler is then
        // unregistered, because no dumps will follow.
        if (!response.isSuccess()) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), I18n._ts(I18n.TextType.XGRP, "Error"),
                            I18n._s("Fetching thread dump failed. Probably the VM doesn't support dumping threads."));
                }
            });
            this.release();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(ThreadDumpsEvent event) {
        // The count is copied into a final local so the later async Runnable shows this dump's
        // number, not one from a later event.
        final int currentDumps = ++receivedDumps;
        if (progressIndicator != null) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // The indicator may be disposed by the time this Runnable runs on the UI
                    // thread, so it is checked first.
                    if (!progressIndicator.getProgressIndicator().isDisposed ()) {
                        progressIndicator.getProgressIndicator().worked(1);
                    }
                    // Remaining time is (maxThreadDumps - currentDumps) * delay, as a long.
                    // Example: 100 dumps 30 s apart, after dump 10: 90 * 30 s = 45 minutes.
                    progressIndicator.setInfoMessage(I18n._s("Got thread dump {0} of {1}. Remaining estimated execution time : {2}", new Object[] {
                        currentDumps, maxThreadDumps, DataFormatter.getNanosDurationText((maxThreadDumps -  currentDumps) * delayBetweenTwoDumps) }));
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(ThreadDumpsLastEvent event) {
        // The last event marks the trace complete and unregisters, so no further dump events reach
        // this listener.
        traceCompleted();
        this.release();
    }
}
