package com.sap.jvm.profiling.controller.model.workspace;

import com.sap.jvm.profiling.controller.impl.model.workspace.LaunchConfigurationWorkspaceImpl;

import java.io.File;

/**
 * Access point factory for the current workspaces
 * 
 */
public abstract class LaunchConfigurationWorkspaceFactory {

	/**
	 * 
	 * @param workspaceIndex
	 *          the workspace directory
	 * @return the workspace for the given directory
	 * @throws InconsistentWorkspaceException if the stored workspace is inconsistent
	 */
	public static LaunchConfigurationWorkspace getWorkspace(File workspaceIndex) throws InconsistentWorkspaceException {
		// Each call builds a new workspace object for the directory, and nothing is cached here.
		// Callers should keep and reuse the instance.
		return new LaunchConfigurationWorkspaceImpl(workspaceIndex);
	}

}
