/*
 * Runs PDE JUnit launches through a profiling wrapper. launch builds a
 * ProfilingLaunchDelegateWrapper whose launchWrapped hook calls the inherited JUnit launch, starts
 * it with launchProfiling, then clears the field. getVMRunner hands out that wrapper's runner
 * meanwhile.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.pde.launching.JUnitLaunchConfigurationDelegate;

public class ProfilingPDEJUnitLaunchConfigurationDelegate extends JUnitLaunchConfigurationDelegate {
	private ProfilingLaunchDelegateWrapper launchWrapper;
	
	/**
	 * Default Constructor
	 */
	public ProfilingPDEJUnitLaunchConfigurationDelegate() {
	}

	@Override
	public synchronized void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		launchWrapper=new ProfilingLaunchDelegateWrapper() {
			@Override
			protected void launchWrapped(ILaunchConfiguration cfg, String inMode,ILaunch inLaunch,IProgressMonitor monitorWrapper) throws CoreException {
				ProfilingPDEJUnitLaunchConfigurationDelegate.super.launch(cfg, inMode, inLaunch, monitorWrapper);			
			}	
		};
		launchWrapper.launchProfiling(configuration, mode, launch, monitor);
		// If launchProfiling throws, this line is skipped and the field keeps the wrapper.
		launchWrapper=null;
	}
	
	@Override
	public IVMRunner getVMRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Valid only while launch runs, because the field is null before and after; launch is
		// synchronized, so a second launch cannot swap the wrapper mid-run.
		return launchWrapper.getVMRunner();
	}
}
