/*
 * Runs JUnit launches through the standard delegate, except that debug mode uses a LocalVMDebugger
 * built on the configuration's verified VM install.
 */
package com.sap.jvm.debugging.ui.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.junit.launcher.JUnitLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IVMRunner;

public class DebuggingJUnitDelegate extends JUnitLaunchConfigurationDelegate {

  @Override
  public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
    // Putting the literal first keeps a null mode from throwing; such a mode falls through to the
    // superclass runner.
    if("debug".equals(mode)){
      return new LocalVMDebugger(verifyVMInstall(configuration));
    } else {
      return super.getVMRunner(configuration, mode);
    }
  }
}
