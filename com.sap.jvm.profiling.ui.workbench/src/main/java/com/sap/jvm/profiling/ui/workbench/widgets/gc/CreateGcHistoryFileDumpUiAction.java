/*
 * Triggers a GC history file dump on a remote VM and opens the resulting dump as an offline
 * session. Both entry points prepare the same way: check that the VM supports the dump, derive a
 * default name from the session configuration's display name, and queue a dump action followed by
 * a flush action on a listener. execute asks for the name in a dialog and runs the actions
 * asynchronously, while executeAction takes the name from its caller, runs synchronously and
 * reports a lost connection. activateOrCreateGcHistorySession either reuses an open offline
 * session for a dump or writes the dump to disk and launches one.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.dialogs.CreateGcHistoryFileDumpDilalog;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.FetchActionDialogBase;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CreateGcHistoryFileDumpUiAction extends UiActionBase{

  /**
   * Preference key whose default is reset to the generated dump name on every run of either entry
   * point.
   */
  private static final String GENERATIONAL_GC_HISTORY_FILE_DUMP_NAME = "com.sap.jvm.profiling.ui.workbench.gcHistoryFileDumpSnapshotName";
  
  /**
   * Shared instance handed to the listener by the static execute method, which has no instance of
   * its own.
   */
  private static final CreateGcHistoryFileDumpUiAction instance = new CreateGcHistoryFileDumpUiAction();
  
  /**
   * Returns true only when the user confirmed the dialog and the actions were started; false when
   * the VM lacks support or the dialog was cancelled. It opens dialogs directly, so it must run on
   * the SWT UI thread.
   */
  public static boolean execute(final RemoteController controller) {
    
    if(!controller.getReader().getSystemInfo().supportsGcHistoryFileDump()){
      MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), 
                              I18n._ts(I18n.TextType.XGRP, "Info"), 
                              I18n._s("The VM doesn't support fetching a history file."));
      return false;
    }
    
    final ActionFactory actFactory = controller.getActionFactory();

    ActionSet actionSet = new ActionSet();

    ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
    Configuration config = sessionManager.getProfilingConfiguration(controller.getProfilingSession());
    // For a configuration displayed as MyApp this gives a name like "GcHistory MyApp", after
    // translation by I18n.
    String fileName = I18n._s("GcHistory {0}", config.getDisplayName());
    
    final IPreferenceStore store=ProfilingRuntime.getPreferenceStore();
    store.setDefault(GENERATIONAL_GC_HISTORY_FILE_DUMP_NAME,fileName);

    // The dialog starts with the generated name; whatever the user leaves there becomes the dump
    // name.
    CreateGcHistoryFileDumpDilalog dlg=new CreateGcHistoryFileDumpDilalog((Shell)null, fileName);
    if (dlg.open() == Window.OK) {
      // The third argument is the copy-before-reading flag that executeAction receives from its
      // caller; this path always passes false.
      GcHistoryFileDumpAndSnapshotlistener listener = 
                        new GcHistoryFileDumpAndSnapshotlistener(controller, instance, false);
      actionSet.add(actFactory.getGcHistoryFileDumpAction(dlg.getName()));
      // Queued after the dump action, the same order executeAction uses.
      actionSet.add(actFactory.getFlushAction());
      
      // Starts the actions without waiting, so true is returned while the dump may still be
      // running.
      listener.applyActionStartMonitoringAsynchron(actionSet, "Fetch GC History File");
      return true;
    }
    return false;
  }
  
  /**
   * Meant to run outside the UI thread, so every dialog is posted to the display. Throws
   * ActionNotSupported after showing an error when the VM cannot dump; otherwise returns true,
   * even when the connection was lost.
   */
  public static boolean executeAction(final RemoteController controller, 
                                      final FetchActionDialogBase fetchActionDialog,
                                      final boolean copyPrfFileBeforeReading,
                                      final String sessionName) throws ActionNotSupported{
    if(!controller.getReader().getSystemInfo().supportsGcHistoryFileDump()){

      // syncExec waits until the user closes the modal error, so the exception is thrown only
      // after that.
      Display.getDefault().syncExec(new Runnable() {

        @Override
        public void run() {
          MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), 
                                  I18n._ts(I18n.TextType.XGRP, "Info"), 
                                  I18n._s("The VM doesn't support fetching a history file."));
        }
      });
      throw new ActionNotSupported();
    }
    
    final ActionFactory actFactory = controller.getActionFactory();

    ActionSet actionSet = new ActionSet();

    ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
    Configuration config = sessionManager.getProfilingConfiguration(controller.getProfilingSession());
    String fileName = I18n._s("GcHistory {0}", config.getDisplayName());
    
    final IPreferenceStore store=ProfilingRuntime.getPreferenceStore();
    store.setDefault(GENERATIONAL_GC_HISTORY_FILE_DUMP_NAME,fileName);

    // Uses a fresh action instance rather than the shared one, and the caller decides whether the
    // profiling file is copied before reading.
    GcHistoryFileDumpAndSnapshotlistener listener = 
                      new GcHistoryFileDumpAndSnapshotlistener(controller, 
                                                               new CreateGcHistoryFileDumpUiAction(), 
                                                               copyPrfFileBeforeReading);
    actionSet.add(actFactory.getGcHistoryFileDumpAction(sessionName));
    actionSet.add(actFactory.getFlushAction());

    // Blocks until monitoring of the actions ends, which lets the session-terminated check below
    // see the outcome.
    listener.applyActionStartMonitoringSynchron(actionSet, "Fetch GC History File");
    
    // The lost-connection error is traced and shown only when the session ended unexpectedly and
    // the user had not pressed cancel during execution.
    if(listener.getIsSessionTerminatedUnexpected() && 
       !fetchActionDialog.wasCancelButtonPressedInExecutionPhase()){
      Trace.error("Fetch GC History failed. Lost the connection during exection.");
      // asyncExec lets this thread return without waiting for the user to close the dialog.
      Display.getDefault().asyncExec(new Runnable() {

        @Override
        public void run() {
          MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), 
                                  I18n._ts(I18n.TextType.XGRP, "Error"), 
                                  I18n._s("Fetch GC History failed. Lost the connection during exection."));
        }
      });
    }
    
    return true;
  }

  /**
   * Shows the supplied error message inside a warning dialog.
   */
  @Override
  protected void handleError(String errorMsg) {
    MessageDialog.openWarning(ProfilingWorkbenchPlugin.getShell(), 
                              I18n._ts(I18n.TextType.XGRP, "Invalid Configuration"),
                              I18n._s("The Gc history file dump could not be triggered. The error message was: \"{0}\"", errorMsg));
    
  }
  
  /**
   * Reads the session path recorded in the snapshot controller's properties; if an open offline
   * session has that file name, its status view is shown and nothing is launched. Otherwise the
   * dump is written to its file when that file is absent, the absolute path is recorded under the
   * same key, and an offline launch is started on it. An IOException from any step is shown as a
   * warning instead of being thrown.
   */
  public static void activateOrCreateGcHistorySession(GcHistoryFileDumpSnapshot gchSnapshot){

    try {
      File gcHistoryDump = gchSnapshot.getFileToBeUsedForTheContent();
      ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
      SnapshotController<?, ?> snpContrller = ProfilingViewUtils.getSnapshot(gchSnapshot);
      
      String directory = snpContrller.getController().getProperties().getProperty(gchSnapshot.getIdToSessionKeyName());
      // A null property means no path has been recorded for this snapshot yet, so the search is
      // skipped.
      if(directory != null){
        for (ProfilingSession session : sessionManager.getAllSessions()) {
          if(session instanceof OfflineProfilingSession){
            OfflineProfilingSession offlineSession = (OfflineProfilingSession)session;
            if(directory.equals(offlineSession.getFilename())){
              Configuration config = sessionManager.getProfilingConfiguration(session);
              ProfilingWorkbenchPlugin.getDefault().getViewManager(config).showStatusView(false, true);
              return;
            }
          }
        }
      }

      // An existing file is reused rather than overwritten, so a repeated call launches on the
      // same file.
      if(!gcHistoryDump.exists()){
        //Write the dump to the file
        gchSnapshot.getDump().saveToFile(gcHistoryDump);
      }

      // Recorded before launching, so a later call can match it against the offline session's file
      // name and reuse that session.
      snpContrller.getController().getProperties().setProperty(gchSnapshot.getIdToSessionKeyName(), gcHistoryDump.getAbsolutePath());
      
      ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor().launchOffline(gcHistoryDump.getAbsolutePath());
        
    } catch (IOException e) {
      MessageDialog.openWarning(ProfilingWorkbenchPlugin.getShell(), 
                                I18n._ts(I18n.TextType.XGRP, "Exception duing Gc History dump creation"),
                                I18n._s("The Gc history file dump could not be triggered. The error message was: \"{0}\"", e.getMessage()));
    }
  }
}
