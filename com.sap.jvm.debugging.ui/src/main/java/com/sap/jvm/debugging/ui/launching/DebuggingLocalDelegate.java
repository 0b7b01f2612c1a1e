/*
 * Supplies the VM runner for local Java launches and swaps in a LocalVMDebugger for debug runs.
 */
package com.sap.jvm.debugging.ui.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

/** Launch delegate for "Local Java Application" launches; debug mode uses a {@link LocalVMDebugger}. */
public class DebuggingLocalDelegate extends JavaLaunchDelegate {

	@Override
	public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Scrapbook launches, whose names contain "[Scrapbook]", keep the default runner even in
		// debug mode.
		if ("debug".equals(mode) && configuration.getName().indexOf("[Scrapbook]") <= -1)
			return new LocalVMDebugger(verifyVMInstall(configuration));
		else
			return super.getVMRunner(configuration, mode);
	}

}
