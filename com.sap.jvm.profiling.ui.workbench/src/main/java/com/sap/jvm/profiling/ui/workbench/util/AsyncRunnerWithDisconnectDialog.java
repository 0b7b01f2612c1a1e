package com.sap.jvm.profiling.ui.workbench.util;

import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.dialogs.ConnectionStateDialog;
import com.sap.jvm.tracing.Trace;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;

/**
 * AsyncRunnerWithDisconnectDialog allows you to disable the shell which calls
 * it. A given {@link AsyncRunnable} is run in another Thread while a busy
 * cursor is shown and all input is blocked. This way the GUI is responsive
 * while the action is performed.
 * 
 * If the action has not finished after a few seconds, a
 * {@link ConnectionStateDialog} for the target is shown.
 * 
 * Usage:
 * 
 * {@code
 * AsyncRunnable r = new AsyncRunnable(){
 *    public void run() {...}
 *    public void connectionClosed() {...}
 * };}
 * 
 * To perform an action call
 * {@code AsyncRunnerWithDisconnectDialog.runAsync(shell, target, r)}.
 */
public abstract class AsyncRunnerWithDisconnectDialog {

    /**
     * A daemon timer shared by all calls, so pending dialog tasks do not keep the VM alive.
     */
    private static Timer timer = new Timer("Disconnect Dialog Timer", true);

    public static abstract class AsyncRunnable {
        private ConnectionStateDialog dlg;
        private TimerTask dialogTask;

        private void setDisconnectDialog(ConnectionStateDialog dlg) {
            this.dlg = dlg;
        }

        private void setDialogTask(TimerTask dialogTask) {
            this.dialogTask = dialogTask;
        }

        /**
         * Valid only after runAsync has set the task, that is, from within run(). Called earlier,
         * it throws a NullPointerException.
         */
        protected void stopDialogTask() {
            this.dialogTask.cancel();
        }

        /**
         * Does nothing if the dialog has not been created yet or is already disposed.
         */
        protected void closeDisconnectDialog() {
            if (dlg != null && dlg.getShell() != null && !dlg.getShell().isDisposed()) {
                dlg.close();
            }
        }

        /**
         * Performs the action. Called outside the GUI thread.
         */
        protected abstract void run();

        /**
         * Called in the GUI thread when the connection state dialog was
         * closed with return code 0.
         */
        protected abstract void connectionClosed();
    }

    /**
     * Runs a nested event loop on the calling GUI thread until the action finishes or the shell is
     * disposed. The shell stays disabled until then.
     */
    public static void runAsync(final Shell shell, final ProfilingTarget target, final AsyncRunnable action) {

        BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
            // Set by the worker thread to end the event loop below.
            boolean jobDone = false;

            public void run() {
                try {
                    shell.setEnabled(false);
                    Thread asyncJob = new Thread(new Runnable() {
                        ConnectionStateDialog disconnectDlg = null;

                        public void run() {
                            try {
                                // The dialog is created on the worker thread but opened only on
                                // the GUI thread, through syncExec.
                                disconnectDlg = new ConnectionStateDialog(shell, target);
                                action.setDisconnectDialog(disconnectDlg);
                                TimerTask dialogTask = new TimerTask() {
                                    public void run() {
                                        if (!shell.isDisposed()) {
                                            shell.getDisplay().syncExec(new Runnable() {
                                                public void run() {
                                                    // open() blocks until the dialog closes, and only
                                                    // return code 0 triggers connectionClosed. The jobDone
                                                    // check matters because the worker may already have
                                                    // finished the action.
                                                    if (!jobDone && disconnectDlg.open() == 0) {
                                                        action.connectionClosed();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };
                                action.setDialogTask(dialogTask);
                                // The dialog appears only if the action runs longer than 4000 ms.
                                timer.schedule(dialogTask, 4000);
                                try {
                                    action.run();
                                    dialogTask.cancel();
                                } catch (Throwable th) {
                                    Trace.error("The async action could not be performed!", new Object[] { th });
                                }
                            } finally {
                                // Set before the syncExec so the GUI loop can end even if the
                                // shell is disposed before the close runs.
                                jobDone = true; // finish loop in
                                // UIThread(parent
                                // of this thread)
                                if (!shell.isDisposed()) {
                                    shell.getDisplay().syncExec(new Runnable() {
                                        public void run() {
                                            if (disconnectDlg != null && disconnectDlg.getShell() != null && !disconnectDlg.getShell().isDisposed()) {
                                                disconnectDlg.close();
                                                shell.setEnabled(true);
                                            }
                                        }
                                    });
                                    if (!shell.isDisposed()) {
                                        shell.getDisplay().wake(); // ensure
                                        // that
                                        // the
                                        // loop
                                        // in
                                        // UIThread
                                        // resumes,
                                        // to
                                        // ensure
                                        // jobDone==true
                                    }
                                }
                            }
                        }
                    });
                    asyncJob.start();
                    // This loop keeps the GUI responsive. It also ends when the shell is disposed,
                    // even if the worker is still running.
                    while (!jobDone && !shell.isDisposed()) {
                        if (!shell.getDisplay().readAndDispatch()) {
                            shell.getDisplay().sleep();
                        }
                    }
                } finally {
                    // Re-enables the shell even if the loop ends early or the code above throws.
                    if (!shell.isDisposed()) {
                        shell.setEnabled(true);
                    }
                }
            }
        });
    }
}
