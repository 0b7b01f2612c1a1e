/*
 * Opens the VM connection wizard in a resizable dialog without help, with a
 * VmConnectionWizard.Type passed on to the wizard to choose how it starts. The constructor is
 * private, so the static methods are the only entry points, and each of them creates the shell and
 * opens the dialog. The type also selects the shell icon. The Next button is rerouted for the
 * connection type and direct connection pages.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class VmConnectionWizardDialog extends WizardDialog {
  
  private VmConnectionWizard.Type type;
  
  public static void openConfigurationWizard(Shell parentShell, LaunchConfigurationAccessor listener) {
    openConfigurationWizard(parentShell, listener, VmConnectionWizard.Type.CHOISE);
  }

  public static void openConfigurationWizardStartWithDebuggerPort(Shell parentShell, LaunchConfigurationAccessor listener) {
    openConfigurationWizard(parentShell, listener, VmConnectionWizard.Type.REMOTE_ALLOW_FINISH_BUTTON);
  }
  
  public static void openConfigurationWizard(Shell parentShell, LaunchConfigurationAccessor listener, VmConnectionWizard.Type type) {
    VmConnectionWizardDialog dlg = new  VmConnectionWizardDialog(parentShell, listener, type);
    dlg.create();
    dlg.open();
  }
 
  private VmConnectionWizardDialog(Shell parentShell, LaunchConfigurationAccessor listener, VmConnectionWizard.Type type) {
    super(parentShell, new VmConnectionWizard(listener, type));
    this.type = type;
    setHelpAvailable(false);
    setShellStyle(getShellStyle() | SWT.RESIZE); 
  }
    
  /**
   * Runs when the shell is created, after the constructor has stored type, so the icon check sees
   * the value passed in.
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    if (type == VmConnectionWizard.Type.REMOTE_ALLOW_FINISH_BUTTON) {
      newShell.setImage(ProfilingIconsPlugin.getImage("vm_monitor/direct_connection_small.gif"));
    } else {
      newShell.setImage(ProfilingIconsPlugin.getImage("vm_monitor/vm_monitor.gif"));
    }
    newShell.setText(I18n._s("Start Profiling"));
    newShell.setMinimumSize(650, 650);
  }
  
  
  protected void nextPressed() {
    // Uses an exact class comparison, so only these two page classes handle Next themselves, not
    // their subclasses. Any other page gets the default step, after which the wizard refreshes its
    // config page from the monitor.
    if (getCurrentPage().getClass() == VmConnectionWizard.VmConnectionTypePage.class){
      ((VmConnectionWizard.VmConnectionTypePage) getCurrentPage()).goToNextPage();
    } else if(getCurrentPage().getClass() == VmConnectionWizard.VmDirectConnectionPage.class) {
      ((VmConnectionWizard.VmDirectConnectionPage) getCurrentPage()).goToNextPage();
    }else {
      super.nextPressed();
      ((VmConnectionWizard) getWizard()).updateConfigPageFromMonitor();
    }
  }

  protected void backPressed() {
    super.backPressed();
  }

}
