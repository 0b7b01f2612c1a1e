/*
 * Supplies ProfilingLauncher implementations for local and remote profiling through static
 * methods; the class is abstract, holds no state, and neither method caches, so every call builds
 * a new launcher object.
 */
package com.sap.jvm.profiling.launching;

import com.sap.jvm.profiling.ui.launching.configuration.ProfilingLocalLauncher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class LauncherFactory {
	
	/**
	 * Each call creates its own ProfilingLocalLauncher, so no launcher instance is shared between
	 * callers.
	 */
	public static ProfilingLauncher getLocalLauncher() {
		return new ProfilingLocalLauncher();
	}

	// remote launcher is a no-op stub
	public static ProfilingLauncher getRemoteLauncher() {
		return new ProfilingLauncher() {
			@Override
			public ILaunchConfiguration modifyLaunchConfiguration(
					ILaunchConfiguration configuration, String mode,
					ILaunch launch, IProgressMonitor monitor)
					throws CoreException {
				return null;
			}
			@Override
			public void launchProfiling(ILaunchConfiguration configuration,
					String mode, ILaunch launch, IProgressMonitor monitor)
					throws CoreException {
				
			}
		};
	}	
	
}
