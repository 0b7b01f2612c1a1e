package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.cfg.traces.ThreadDumpCfgTraceItem;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.CheckProfilingSessionsCallBack;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.FetchActionDialogBase;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing the get thread dump action.
 *
 */
public class FetchThreadDumpActionDialog extends FetchActionDialogBase {

    /**
     * Contains the dialog elements (controls) for the thread dump configuration
     */
    private ThreadDumpDialogElements theDialogElements = new ThreadDumpDialogElements();

    /**
     * The dialog elements for this page consist of the thread dump option page with a spinner for configuring the number of dumps.
     */
    class ThreadDumpDialogElements extends ThreadDumpCfgTraceItem {

        /**
         * Field initializers run after the base constructor and before the constructor body, so
         * this context already exists when the defaults below are written into it.
         */
        private CfgContext theContext = getDefaultConfiguration();

        ThreadDumpDialogElements () {
            // Defaults are 100 dumps, 30000 ms (30 s) apart. These keys must match the ones read
            // in getNumberThreadDumps and getThreadDumpPeriod.
            theContext.setValue("KEY_NUMBER_THREAD_DUMPS", 100);
            theContext.setValue("KEY_THREAD_DUMPS_PERIOD", 30000);

        }

        /**
         * Creates the option page and preselects the multiple dumps option.
         */
        public void addControls(Composite control) {
            this.createOptionPage(control, false, theContext);
            // Preselects multiple dumps and enables the count spinner to match, so the page opens
            // in the multi-dump state.
            this.numDumpAction.setSelection(true);
            this.spNumThreadDumps.setEnabled(true);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void disableControls() {
            super.disableControls();
        }

        /**
         * get the number of thread dumps (selected by the user)
         * @return the number of dumps
         */
        public int getNumberThreadDumps() {
            return theContext.getIntValue("KEY_NUMBER_THREAD_DUMPS");
        }

        /**
         * get the period of thread dumps (selected by the user)
         * @return the number of milliseconds between the dumps
         */
        public int getThreadDumpPeriod() {
            return theContext.getIntValue("KEY_THREAD_DUMPS_PERIOD");
        }

        /**
         * is the user setting the option "Get single thread dump" (enabled radio button)
         * @return true, if a single tread dump was activated by user
         */
        public boolean doSingleThreadDumpEnabled() {
            // A one-element array lets the anonymous Runnable hand a value back. syncExec blocks
            // until run() has finished on the UI thread, so isActive[0] is set before it is read.
            final Boolean[] isActive = new Boolean[1];
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    isActive[0] = singleDumpAction.getSelection();
                }
            });
            return isActive[0].booleanValue();
        }
    }

    /**
     * Creates an action dialog for thread dumps.
     *
     * @param parent parent shell
     * @param prfFile The file name of the prf file
     * @param ba The board accessor.
     * @param prfCallback The callback, for deactivation os different profiling sessions
     */
    public FetchThreadDumpActionDialog(Shell parent, String prfFile, BoardAccessor ba, CheckProfilingSessionsCallBack prfCallback) {
        super(parent, I18n._ts(I18n.TextType.XMIT, "Create Thread Dump(s)"), I18n._ts(I18n.TextType.XMIT, "Start the Thread Dump Analysis with the following settings:"), prfFile, ba, prfCallback, ProfilingTraceType.THREAD_DUMP_TRACE, "profiling/thread_dump_wiz.png", false);
    }

    public boolean startButtonWasPressed() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void addControls(Composite control) {
        theDialogElements.addControls(control);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sessionEstablished(ProfilingSession session, Configuration configuration) throws ActionNotSupported {
        // Both values are read first. Single-dump mode then overrides them with one dump and no
        // period.
        int numberThreadDumps = theDialogElements.getNumberThreadDumps();
        int threadDumpPeriod = theDialogElements.getThreadDumpPeriod();
        if (theDialogElements.doSingleThreadDumpEnabled()) {
            numberThreadDumps = 1;
            threadDumpPeriod = 0;


        }
        // Progress widgets may only be touched on the UI thread. Single mode gets an animated,
        // open-ended task. Multi mode gets a task sized to the spinner's dump count.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                if (theDialogElements.doSingleThreadDumpEnabled()) {
                    progressIndicator.beginAnimatedTask();
                } else {
                    progressIndicator.beginTask(theDialogElements.getNumberThreadDumps());
                }
            }
        });
        ThreadDumpUiAction.execute((RemoteController) configuration.getController(), this, numberThreadDumps, threadDumpPeriod, 0L, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disableControls() {
        theDialogElements.disableControls();
    }
}
