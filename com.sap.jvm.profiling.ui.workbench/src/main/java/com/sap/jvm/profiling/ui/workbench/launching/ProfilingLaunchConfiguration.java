package com.sap.jvm.profiling.ui.workbench.launching;

/**
 * Represents a profiling launch configuration.
 *
 */
public interface ProfilingLaunchConfiguration 
{
	/**
	 * Read access to the settings of a launch, keyed by attribute name.
	 */
	String getName();
	String getStringValue(String key);
	boolean getBooleanValue(String key);
}
