package com.sap.jvm.debugging.ui.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.pde.launching.OSGiLaunchConfigurationDelegate;

/**
 * Launch delegate for "OSGi Framework" launches. In debug mode, a {@link DebuggingPDEDelegate}
 * is called instead of the simple OSGi launch delegate.
 */
public final class DebuggingOSGiDelegate extends OSGiLaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Debug launches are handed whole to a new DebuggingPDEDelegate, so its getVMRunner picks
		// the runner and super.launch is not called. Other modes use the standard OSGi launch.
		if ("debug".equals(mode)) {
			LaunchConfigurationDelegate launcher = new DebuggingPDEDelegate();
			launcher.launch(configuration, mode, launch, monitor);
		} else {
			super.launch(configuration, mode, launch, monitor);
		}
	}
}
