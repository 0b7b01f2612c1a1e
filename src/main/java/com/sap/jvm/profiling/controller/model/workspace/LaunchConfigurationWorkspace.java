package com.sap.jvm.profiling.controller.model.workspace;

import java.io.File;
import java.util.List;

/**
 * Gives per launch configuration access to workspace directories, temporary directories and the
 * recently imported profiling file locations.
 */
public interface LaunchConfigurationWorkspace {

	/**
	 * Result of comparing the stored workspace version with the latest version this code
	 * recognizes. Callers choose between direct use and migration from this value.
	 */
	public enum VersionState {
		CURRENT, /* The latest recognized version(same version or current version is used): CURRENT */
		HIGHER, /* higher version: HIGHER */
		LOWER, /* lesser version: LOWER */
		/**
		 * UNDEFINED means no comparison result could be given. Treat it as unknown, not as
		 * CURRENT, and check the workspace structure first.
		 */
		UNDEFINED; /*
											 * the workspace structure needed to be checked if null this value is
											 * returned
											 */
	}

	/**
	 * This method returns a value indication for workspaces to know if the current version read is higher, lower or
	 * equal the latest recognized version: LOWER, HIGHER, CURRENT
	 * 
	 * @return the version state of the workspace
	 */
	public VersionState getVersionState();

	/**
	 * @param configurationName
	 * @param profilingFileLocation
	 * @return the workspace for the given configuration name
	 */
	public LaunchConfigurationWorkspaceLocation getWorkspaceLocation(String configurationName,
	    String profilingFileLocation);

	/**
	 * @return a set of all stored workspace locations
	 */
	public List<LaunchConfigurationWorkspaceLocation> getAllWorkspaceConfigurations();

	/**
	 * @param configurationName
	 * @param profilingFileLocation
	 * @return the config dir where temporary files for given {@link LaunchConfigurationWorkspaceLocation} is stored
	 */
	public File getConfigTempDir(String configurationName, String profilingFileLocation);

	/**
	 * @param configurationName
	 * @return the working directory for the given configuration name
	 */
	public File getWorkspaceDirectory(String configurationName);

	/**
	 * @param configurationName
	 * @param profilingFileLocation
	 * @return the working directory for the given configuration name and the associated profilin prf file location
	 */
	public File getWorkspaceDirectory(String configurationName, String profilingFileLocation);

	/**
	 * this method removes the stored workspace data for the given launch configuration name
	 * 
	 * @param configurationName
	 * @param profilingFileLocation
	 */
	public void removeConfigurationFiles(String configurationName, String profilingFileLocation);

	/**
	 * Stores a new recently imported profiling file or moves it on top if it already existed. If max number of recently
	 * imported reached the oldest imported profiling file will be removed
	 * 
	 * @param configurationName
	 * @param profilingFileLocation
	 */
	public void saveExternProfilingFileLocation(String configurationName, String profilingFileLocation);

	/**
	 * Removes all external profiling files locations from workspace for given launch configuration
	 * 
	 * @param configurationName
	 */
	public void removeExternProfilingFileLocation(String configurationName);

	/**
	 * @param configurationName
	 * @return the recently imported external profiling file locations dependant on selected launch configuration
	 */
	public String getExternProfilingFileLocation(String configurationName);

	/**
	 * Marks the workspace as valid(means this workspace located at specified workspace directory is consistent and no
	 * migrations will occurred) The state is stored at workspace root directory
	 */
	public void markAsValid();
}
