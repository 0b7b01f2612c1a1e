package com.sap.jvm.profiling.ui.workbench.launching;

/**
 * Represents a modifiable profiling launch configuration.
 *
 */
public interface ProfilingLaunchConfigurationWorkingCopy  extends ProfilingLaunchConfiguration 
{
	/**
	 * Setters matching the string and boolean getters, keyed by attribute name.
	 */
	void setAttribute(String key, String newValue );
	void setAttribute(String key, boolean newValue);
}
