/*
 * Describes one launch directory, <cfgDir>/<id>, creating it on construction, and resolves its
 * profiling data file, falling back to an external path saved in the owning workspace when the
 * local profilingData.prf is absent.
 */
package com.sap.jvm.profiling.controller.impl.model.workspace;

import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;

import java.io.File;

public class LaunchConfigurationWorkspaceLocationImpl implements LaunchConfigurationWorkspaceLocation {

  public static final String PROFILING_DATA ="profilingData.prf";//$NON-NLS-1$
  private String name;
  private String id;
  private File prfFile;
  private File launchDir;
  private String cfgDir;
  private LaunchConfigurationWorkspace workSpace;
  
  public LaunchConfigurationWorkspaceLocationImpl(File cfgDir, String id, LaunchConfigurationWorkspace wp) {
    super();
    // The configuration name is the last path segment of cfgDir.
    this.name = cfgDir.getName();
    this.cfgDir = cfgDir.getPath();
    this.id = id;
    this.launchDir = new File(cfgDir, id);
    this.prfFile = new File(this.launchDir, PROFILING_DATA);
    this.workSpace = wp;
    if (!this.launchDir.exists()){
      this.launchDir.mkdirs();
      
    }
  }
  @Override
  public String getConfigurationName() {
    return name;
  }
  @Override
  public String getConfigurationId() {
    return id;
  }
  @Override
  public File getPrfFile() {
    // A found external path replaces the field, so later calls check that file instead of the
    // local one; if neither exists, the last candidate is still returned.
    if (!this.prfFile.exists()){
      String extPath = this.workSpace.getExternProfilingFileLocation(this.id);
      if (extPath != null){
        this.prfFile = new File(extPath);
      }
    }
    return this.prfFile;
  }
  @Override
  public File getWorkinDirectory() {
    return launchDir;
  }
  @Override
  public String getWorkinDirectoryAsString() {
    return launchDir.getAbsolutePath();
  }
  @Override
  public String getConfigDirectory() {
    return cfgDir;
  }

}
