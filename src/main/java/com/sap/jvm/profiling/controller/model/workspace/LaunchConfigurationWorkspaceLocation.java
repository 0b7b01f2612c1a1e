package com.sap.jvm.profiling.controller.model.workspace;

import java.io.File;

/**
 * Interface giving access to specific working directory of a specified launch configuration. What in detail means:
 * <Ul>
 * <Li>creates the temporary directory</Li>
 * <Li>manages the temporary files</Li>
 * <Li>stores the name and the last edited profiling data file(prf)</Li>
 * </Ul>
 * 
 */
public interface LaunchConfigurationWorkspaceLocation {

	/**
	 * Fixed file name for the profiling data (prf) file of a workspace location. It is shared by
	 * every configuration.
	 */
	public static final String PROFILING_DATA = "profilingData.prf";

	public String getConfigurationName();

	/**
	 * Prefix to unique identify launch configuration
	 */
	public String getConfigurationId();

	public File getPrfFile();

	public File getWorkinDirectory();

	public String getWorkinDirectoryAsString();

	public String getConfigDirectory();
}
