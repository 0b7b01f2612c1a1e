/*
 * Declares what a profiling launcher provides: one step that yields an adjusted launch
 * configuration and one that starts profiling, both given the same configuration, mode, launch and
 * monitor.
 */
package com.sap.jvm.profiling.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface ProfilingLauncher {
	
	/**
	 * Callers cannot assume a non-null result, because the remote launcher returns null.
	 */
	public ILaunchConfiguration modifyLaunchConfiguration(ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException;

	public void launchProfiling(ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException;
}
