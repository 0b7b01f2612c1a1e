package com.sap.jvm.profiling.ui.launch;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for the delegate of a launch configuration type of the profiler.
 */
public interface LaunchDelegate
{

	/**
	 * Called as soon as the launch process is started.
	 * @param config A previously instantiated launch configuration.
	 * @param monitor A progress reporting monitor for the current launching operation.
	 */
	void launch(final LaunchConfiguration config, final IProgressMonitor monitor);
}
