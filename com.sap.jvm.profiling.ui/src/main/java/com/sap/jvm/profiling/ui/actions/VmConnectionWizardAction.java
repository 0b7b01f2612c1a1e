/*
 * Window action that opens the VM connection configuration wizard on the workbench shell, handing
 * it the runtime's launch configuration accessor.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.vmmonitor.dialog.VmConnectionWizardDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class VmConnectionWizardAction implements
    IWorkbenchWindowActionDelegate {

  public VmConnectionWizardAction() {
  }

  @Override
  public void dispose() {
  }

  /**
   * No state is kept: init, dispose and selectionChanged are empty, and run fetches the shell and
   * accessor each time.
   */
  @Override
  public void init(IWorkbenchWindow window) {
  }

  @Override
  public void run(IAction action) {
    VmConnectionWizardDialog.openConfigurationWizard(ProfilingWorkbenchPlugin.getShell(), ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor());
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
  }

}
