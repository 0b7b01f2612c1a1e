/*
 * Represents one configuration-id folder in the workspace: the configuration name is the last path
 * element of the parent folder, and the id folder is created eagerly. getPrfFile prefers
 * profilingData.prf in that folder and otherwise asks the owning workspace for an external path
 * saved under the id.
 */
package com.sap.jvm.profiling.controller.impl.model.workspace;

import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;

import java.io.File;

public class LaunchConfigurationWorkspaceLocationImpl implements LaunchConfigurationWorkspaceLocation{

	public final static String PROFILING_DATA = "profilingData.prf";
	private String name;
	private String id;
	private File prfFile;
	private File launchDir;
	private String cfgDir;
	private LaunchConfigurationWorkspace workSpace;
	
	
	public LaunchConfigurationWorkspaceLocationImpl(final File cfgDir, final String id , final LaunchConfigurationWorkspace wp ) {
		this.name = cfgDir.getName();
		// Kept as the path string as given, not made absolute, unlike getWorkinDirectoryAsString.
		this.cfgDir = cfgDir.getPath();
		this.id = id;
		this.launchDir = new File(cfgDir, id);
		this.prfFile = new File(launchDir, PROFILING_DATA);
		this.workSpace = wp;
		
		/* create if necessary */
        if(!launchDir.exists()){
        	// mkdirs also creates the configuration-name folder if needed; its result is not
        	// checked.
        	launchDir.mkdirs();
        }
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation#getConfigurationName()
	 */
	@Override
	public String getConfigurationName() {
		return name;
	}


	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation#getConfigurationId()
	 */
	@Override
	public String getConfigurationId() {
		return id;
	}


	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation#getPrfFile()
	 */
	@Override
	public File getPrfFile() {
		// The fallback is consulted only while the current file is missing; once an external path
		// is adopted the field keeps it, so later calls no longer look at the default file. If no
		// external path was saved, the missing default file is returned.
		if(!prfFile.exists()){
			String extPath = workSpace.getExternProfilingFileLocation(id);
			if(extPath != null){
				this.prfFile = new File(extPath);
			}
		}
		return prfFile;
	}


	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation#getWorkinDirectory()
	 */
	@Override
	public File getWorkinDirectory() {
		return launchDir;
	}


	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation#getWorkinDirectoryAsString()
	 */
	@Override
	public String getWorkinDirectoryAsString() {
		return launchDir.getAbsolutePath();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation#getConfigDirectory()
	 */
	@Override
	public String getConfigDirectory() {
		return cfgDir;
	}


}
