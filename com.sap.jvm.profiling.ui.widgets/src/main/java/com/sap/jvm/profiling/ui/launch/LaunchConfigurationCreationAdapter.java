package com.sap.jvm.profiling.ui.launch;

/**
 * The interface for all launch configuration creation adapters.
 */
public interface LaunchConfigurationCreationAdapter
{
	/**
	 * Despite the "is" prefix, this returns a configuration rather than a boolean.
	 */
	public LaunchConfiguration isConfigurationAvailable(final LaunchConfiguration[] selection);

	public LaunchConfigurationType getLaunchConfigurationType();

	public void adaptNewLaunchConfiguration(final LaunchConfigurationWorkingCopy wc);
}
