/*
 * Runs Java application launches through a ProfilingLaunchDelegateWrapper. launch creates a
 * wrapper whose launchWrapped callback calls JavaLaunchDelegate's launch, and hands it the launch
 * arguments. getVMRunner returns the wrapper's runner and so relies on launchWrapper, which is set
 * only while launch runs.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

/**
 * Launch delegate for profiling Java application launches.
 */
public class ProfilingLaunchConfigurationDelegate extends JavaLaunchDelegate  {

	/**
	 * Non-null only during launch; launch is synchronized so one launch at a time owns this field.
	 */
	private ProfilingLaunchDelegateWrapper  launchWrapper;
	
	@Override
	public synchronized void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		launchWrapper = new ProfilingLaunchDelegateWrapper() {
			@Override
			protected void launchWrapped(ILaunchConfiguration cfg, String inMode, ILaunch inLaunch,
					IProgressMonitor monitorWrapper) throws CoreException {
				// The outer super.launch reaches the inherited Java launch, not this override.
				ProfilingLaunchConfigurationDelegate.super.launch(cfg, inMode, inLaunch, monitorWrapper);
			}
		};
		launchWrapper.launchProfiling(configuration, mode, launch, monitor);
		// Reset after a normal return; when launchProfiling throws, this assignment is skipped.
		launchWrapper = null;
	}

	@Override
	public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Configuration and mode are ignored; the runner is the one the current wrapper provides.
		return launchWrapper.getVMRunner();	
	}
}
