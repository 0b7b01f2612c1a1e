/*
 * Reports controller errors to the user. A failure to enable a trace type is shown as an error
 * dialog, and a write error is answered with false and shows nothing.
 */
package com.sap.jvm.profiling.ui.workbench;

import com.sap.jvm.profiling.controller.ErrorHandler;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * implementation of the error handler interface
 */
public final class ControllerErrorHandler implements ErrorHandler 
{

   public void handleTraceEnableError(final ProfilingTraceType type, final String errorMessage) {
      // asyncExec queues the dialog on the SWT UI thread and returns at once, so callers on other
      // threads can open it without waiting.
      Display.getDefault().asyncExec(new Runnable() {

        public void run() {
            MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),I18n._s("Error during enabling {0}",new Object[]{type.toString()}),errorMessage);
        }});
   }

    public boolean handleWriteError(final String filename) 
    {
        return false;
    }

}
