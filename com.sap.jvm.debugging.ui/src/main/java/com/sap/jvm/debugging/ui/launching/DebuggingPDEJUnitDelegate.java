/*
 * Chooses the VM runner for plug-in JUnit test launches, with the same debug-mode switch to
 * LocalVMDebugger as the Eclipse application delegate.
 */
package com.sap.jvm.debugging.ui.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.pde.internal.launching.launcher.VMHelper;
import org.eclipse.pde.launching.JUnitLaunchConfigurationDelegate;

/** Launch delegate for "JUnit Plug-in Test" launches; debug mode uses a {@link LocalVMDebugger}. */
public final class DebuggingPDEJUnitDelegate extends JUnitLaunchConfigurationDelegate {

	@Override
	public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Only the exact mode string "debug" selects the debugger; every other mode uses the
		// inherited runner.
		if ("debug".equals(mode))
			return new LocalVMDebugger(VMHelper.createLauncher(configuration));
		else
			return super.getVMRunner(configuration, mode);
	}
}
