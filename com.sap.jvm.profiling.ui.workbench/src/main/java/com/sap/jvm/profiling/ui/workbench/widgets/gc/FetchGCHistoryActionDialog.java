/*
 * Dialog for fetching a GC history from a remote profiling session. It adds no controls of its own
 * and always reports the start button as pressed. When sessionEstablished is called it starts the
 * progress animation and runs the synchronous dump through
 * CreateGcHistoryFileDumpUiAction.executeAction.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.CheckProfilingSessionsCallBack;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.FetchActionDialogBase;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FetchGCHistoryActionDialog extends FetchActionDialogBase {

  public FetchGCHistoryActionDialog(Shell parent,
                                    String remoteProfilingSessionFile,
                                    BoardAccessor boardAccessor, 
                                    CheckProfilingSessionsCallBack checkProfilingSessionCallBack) {
    // Passes an empty message, the GC history dump trace type and the wizard image to the base
    // dialog.
    super(parent, 
          I18n._ts(I18n.TextType.XMIT, "Fetch GC History"), 
          "", 
          remoteProfilingSessionFile, 
          boardAccessor, 
          checkProfilingSessionCallBack, 
          ProfilingTraceType.GC_HISTORY_FILE_DUMP,
          "profiling/gc_history_wiz.png",
          true);
  }

  @Override
  public void disableControls() {
  }

  /**
   * Always true, so the dialog acts as if the user had started the fetch.
   */
  @Override
  public boolean startButtonWasPressed() {
    return true;
  }

  @Override
  public void addControls(Composite parent) {
    // Nothing to do here
  }

  @Override
  public void sessionEstablished(ProfilingSession session,
                                 Configuration configuration) throws ActionNotSupported{
    
    // The animation is posted to the UI thread and not awaited, because this method then blocks in
    // executeAction.
    Display.getDefault().asyncExec(new Runnable() {

      @Override
      public void run() {
        progressIndicator.beginAnimatedTask();
      }
    });
    
    // true requests copying the profiling file before reading, and the dialog's session name
    // becomes the dump name; ActionNotSupported propagates to the caller.
    CreateGcHistoryFileDumpUiAction.executeAction((RemoteController)configuration.getController(), 
                                                   this, 
                                                   true, 
                                                   getSessionName());
  }

}
