/*
 * Shows a VmMonitorForm in a title-area dialog so the user can pick a running JVM, and on OK puts
 * that JVM into a state where a debugger can attach. The form reports back through the
 * VmMonitorFormContext methods, and only the message and enable callbacks have an effect here. OK
 * is disabled once the contents exist and stays so until enableProfile(true) is called.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class VmMonitorDialog extends WorkbenchTitleAreaDialog implements VmMonitorFormContext {
  
  private VmMonitorForm form;
  
  public VmMonitorDialog(Shell parentShell) {
    super(parentShell);
    setHelpAvailable(false);
    setTitleAreaColor(new RGB(255, 255, 255));
    setShellStyle(getShellStyle() | SWT.RESIZE); 
  }
  
  /**
   * If debugging is not active, it is started without suspending threads and the state is polled
   * every 100 ms. Reaching wait-for-debugger breaks out and closes the dialog. An attached
   * debugger shows a warning and keeps the dialog open. The loop ends only on one of these two
   * states or an exception, and interrupts during the sleep are ignored.
   */
  @Override
  protected void okPressed() {
    try {
      VmClusterConnection vcc = form.getSelection();
      Vm vm = vcc.getVm();
      if (vm.getDebugInfo().getDebugState() == DebugState.STATE_NOT_ACTIVE) {
        vm.startDebug(SuspendPolicy.SUSPEND_NONE);
        // Poll until the VM is in the wait state 
        while (true) {
          DebugState state;
          if ((state = vm.getDebugInfo().getDebugState()) == DebugState.STATE_WAIT_FOR_DEBUGGER) {
            break;
          } else if (state == DebugState.STATE_DEBUGGER_ATTACHED) {
            MessageDialog.openWarning(getShell(),
                     I18n._ts(I18n.TextType.XGRP, "Warning"),
                     I18n._ts(I18n.TextType.XMSG, "The selected VM has already been attached to a debugger!"));
            return;
          }
          try {
            Thread.sleep(100);
          } catch (InterruptedException ie) {}
        }
      } else {
        // After this warning, control still reaches super.okPressed, so the dialog closes.
        MessageDialog.openWarning(getShell(),
                                  I18n._ts(I18n.TextType.XGRP, "Warning"),
                                  I18n._ts(I18n.TextType.XMSG, "Invalid VM state!"));
      }
    } catch (InvalidVmException ive) {
      // A VM whose state changed during the check leaves the dialog open, with the form refreshed.
      MessageDialog.openWarning(getShell(),
                                I18n._ts(I18n.TextType.XGRP, "Warning"),
                                I18n._ts(I18n.TextType.XMSG, "The selected VM state has changed!"));
      form.refresh();
      return;
    }
    
    super.okPressed();
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, CANCEL, IDialogConstants.OK_LABEL, false);
  }
  
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm_monitor.gif"));
    newShell.setText(I18n._ts(I18n.TextType.XGRP, "JVM Monitor"));
    newShell.setMinimumSize(600, 400);
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    setTitle(I18n._ts(I18n.TextType.XGRP, "SAP JVM Monitoring"));
    setTitleImage(ProfilingIconsPlugin.getImage("vm_monitor/vmmon_wiz.gif"));
    setMessage(I18n._ts(I18n.TextType.XMSG, "Choose an existing host or add a new host in order to select a running JVM"));
    
    Composite mainArea = (Composite) super.createDialogArea(parent);
    form = new VmMonitorForm(mainArea, this);
    form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,"com.sap.jvm.profiling.ui.help.vm_monitor_dialog");
    
    return mainArea;
  }
  
  @Override
  protected void dialogContentsCreated() {
    // The buttons exist by now, so disabling them here takes effect. Default selection and column
    // sizing are deferred with asyncExec until the UI thread runs pending runnables, and they are
    // skipped if the form was disposed meanwhile.
    enableProfile(false);
    /* Set default selection and adapt columns once the dialog is shown */
    Display.getCurrent().asyncExec(new Runnable() {
      public void run() {
        if (!form.isDisposed()) {
          form.setDefaultSelection();
          form.adaptColumns();
        }
      }
    });
    
    registerGlobalAction(form.getCopyAction());
  }

  @Override
  public void enableProfile(boolean enable) {
    // Each button is updated only if it exists, so the call does nothing for a bar that lacks OK
    // or Proceed.
    if(getButton(IDialogConstants.OK_ID) != null) {
      getButton(IDialogConstants.OK_ID).setEnabled(enable);
    }
    
    if(getButton(IDialogConstants.PROCEED_ID) != null) {
      getButton(IDialogConstants.PROCEED_ID).setEnabled(enable);
    }
  }

  @Override
  public boolean isSimpleForm() {
    return false;
  }

  /**
   * Selection events need no handling in this dialog, since OK reads the selection directly from
   * the form.
   */
  @Override
  public void vmSelected(VmClusterConnection vm) {
    
  }

  @Override
  public void vmDoubleClicked(VmClusterConnection vm) {
    
  }

  @Override
  public void vmRefreshed(VmClusterConnection vm) {
    
  }

  @Override
  public void hostSelected(String host) {
    
  }
  
  @Override
  public void errorMessage(String msg) {
    setErrorMessage(msg);
  }
  
  @Override
  public void infoMessage(String msg) {
    setMessage(msg, IMessageProvider.INFORMATION);
  }
  
  @Override
  public void warningMessage(String msg) {
    setMessage(msg, IMessageProvider.WARNING);
  }
}
