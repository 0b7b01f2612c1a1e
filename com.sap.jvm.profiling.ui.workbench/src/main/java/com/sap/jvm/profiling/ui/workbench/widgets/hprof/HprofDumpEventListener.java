/*
 * Registers itself with the session reader's hprof dump handlers when constructed. It unregisters
 * on the first terminal outcome: a failed response (after queuing an error dialog on the UI
 * thread), the dump end event (after traceCompleted), or unexpected session termination. Start,
 * write, seek and add-on events are received but ignored.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.hprof;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.memory.event.HprofDumpWriteAddon;
import com.sap.jvm.profiling.memory.response.HprofDumpResponse;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionEventHandlerListenerBase;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Event listener and dispatcher for the hprof dump action.
 */
class HprofDumpEventListener extends ActionEventHandlerListenerBase implements HprofDumpEventHandler {

  /**
   * Kept so that release can reach the same reader this listener registered with.
   */
  final RemoteController remoteController;
  
  HprofDumpEventListener(RemoteController controller, UiActionBase executor) {
    super(controller, ProfilingTraceType.HPROF_DUMP, executor, false);
    remoteController = controller;
    // Registration happens in the constructor, so events can arrive as soon as the object exists,
    // and each terminal path must call release.
    remoteController.getProfilingSession().getReader().registerHprofDumpEventHandler(this);
  }

  private void release() {
    remoteController.getProfilingSession().getReader().unregisterHprofDumpEventHandler(this);
  }
  
  @Override
  protected void sessionTerminatedUnexpected() {
    release();
  }

  public void handle(HprofDumpResponse response) {
    checkResponce(response);
    // A successful response leaves the listener registered, waiting for HprofDumpEnd.
    if (!response.isSuccess()) {
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), I18n._ts(I18n.TextType.XGRP,"Error"),
              I18n._s("Fetching the heap dump fails. Probably the VM doesn't support heap dumps."));
        }
      });
      release();
    }
  }
  
  public void handle(HprofDumpStart event) {
  }
  
  public void handle(HprofDumpEnd event) {
    // Completion is reported before unregistering, so this listener is still registered while
    // traceCompleted runs.
    traceCompleted();
    release();
  }

  public void handle(HprofDumpWrite event) {    
  }

  public void handle(HprofDumpSeek event) {
  }

  public void handle(HprofDumpWriteAddon event) {
  }

}
