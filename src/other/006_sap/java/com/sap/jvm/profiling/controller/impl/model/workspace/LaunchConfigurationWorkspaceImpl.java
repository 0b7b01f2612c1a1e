/*
 * Keeps a profiler workspace directory in which each launch configuration lives at
 * <workspace>/<configuration name>/<configuration id>, with a properties.xml beside those folders.
 * The constructor loads or creates that XML, compares the release stamp in it with the running
 * release and records the result as a VersionState. The same Properties object also maps
 * configuration ids to external profiling-file paths, and every change is written back at once
 * through saveCache, which restamps the last-modification release. Removal deletes a
 * configuration's tree; if that fails, a ".removed" marker makes a later listing delete it again
 * and hide it.
 */
package com.sap.jvm.profiling.controller.impl.model.workspace;

import com.sap.jvm.profiling.controller.model.workspace.InconsistentWorkspaceException;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class LaunchConfigurationWorkspaceImpl implements LaunchConfigurationWorkspace {
  /**
   * Marker file inside a launch directory; when present, getAllWorkspaceConfigurations deletes the
   * entry instead of listing it.
   */
  private static final String CONFIG_REMOVED_FILE_NAME = ".removed";//$NON-NLS-1$
  private static final String VERSION = "2.2.21";//$NON-NLS-1$
  private static final String PROP_FILE = "properties.xml";//$NON-NLS-1$
  private static final String PROP_WP_CREATION_VERSION = "WorkSpaceCreationVersion";//$NON-NLS-1$
  private static final String PROP_WP_LASMOD_VERSION = "WorkSpaceLastModificationVersion";//$NON-NLS-1$
  /**
   * Stays UNDEFINED when the properties file had to be created, because only an existing file is
   * compared.
   */
  private VersionState state = VersionState.UNDEFINED;
  
  private File propsFile;
  private Properties workspaceProps = new Properties();
  private File workspaceDirectory;
  
  public LaunchConfigurationWorkspaceImpl(File workspaceDirectory) throws InconsistentWorkspaceException {
    super();
    this.workspaceDirectory = workspaceDirectory;
    if (!workspaceDirectory.exists()){
      throw new InconsistentWorkspaceException("The specified workspace directory does not exist!");
    }
    try {
      propsFile = new File(workspaceDirectory, PROP_FILE);
      // A new workspace is stamped with the running release as its creation version; saveCache
      // adds the last-modification version before writing.
      if (!propsFile.exists()){
        workspaceProps.put(PROP_WP_CREATION_VERSION, VERSION);
        saveCache();
      }
      else{
        workspaceProps.loadFromXML(new FileInputStream(propsFile));
        WPVersion v1 = new WPVersion(VERSION);
        // Only the last-modification stamp is compared. A missing stamp gives null, and a value
        // that is not three dot-separated integers fails to parse; either way the exception
        // reaches the catch below and becomes an InconsistentWorkspaceException.
        WPVersion v2 = new WPVersion(workspaceProps.getProperty(PROP_WP_LASMOD_VERSION)); 
        // The state names the running code's side: with 2.2.21 running, a workspace stamped 2.3.0
        // gives LOWER and one stamped 2.2.9 gives HIGHER.
        if (v2.isGreater(v1)){
          this.state = VersionState.LOWER;
          Trace.error("The current workspace was created by a newer profiler release! "+
          "This can lead to severe runtime problems. Please use a different workspace.");
        }
        else if (v1.isGreater(v2)){
          this.state = VersionState.HIGHER;
          Trace.debug("The current workspace was created by a lower profiler version (%s) ", v2.toString()); 
        }
        else{
          this.state = VersionState.CURRENT;
        }
      }
    }
    catch(Exception e){
      throw new InconsistentWorkspaceException("Canot handle the external file cache file!",e);
    }
  }
  
  public VersionState getVersionState(){
    return this.state;
  }
  public File getConfigTempDir(String cfgName, String cfgId){
    // Building the location creates the launch directory if needed, so mkdirs here only has to add
    // the temp folder beneath it.
    File tempFile = new File(getWorkspaceLocation(cfgName, cfgId).getWorkinDirectory(), "temp");//$NON-NLS-1$
    if (!tempFile.exists()){
      tempFile.mkdirs();
    }
    return tempFile;
  }
  @Override
  public List<LaunchConfigurationWorkspaceLocation> getAllWorkspaceConfigurations() {
    List<LaunchConfigurationWorkspaceLocation> result = new ArrayList<LaunchConfigurationWorkspaceLocation>();
    // Top-level files such as properties.xml are skipped by the isDirectory check.
    for (File cfgDir : workspaceDirectory.listFiles()){
      if (cfgDir.isDirectory()) {
        for(File launchDir : cfgDir.listFiles()){
          if (launchDir.isDirectory() && !launchDir.getName().equals("temp")){//$NON-NLS-1$
            LaunchConfigurationWorkspaceLocation wpLocation = new LaunchConfigurationWorkspaceLocationImpl(cfgDir, launchDir.getName(), this); 

            File workingDirectory = wpLocation.getWorkinDirectory();
            File file = new File(workingDirectory, CONFIG_REMOVED_FILE_NAME);
            if (file.exists()){
              // Retries a removal that failed before; the entry is left out of the result whether
              // or not deletion succeeds this time.
              removeConfigurationFiles(wpLocation.getConfigurationName(),wpLocation.getConfigurationId());
            }
            else{
              result.add(wpLocation);
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  public LaunchConfigurationWorkspaceLocation getWorkspaceLocation(String cfgName, String cfgId) {
    // Creates <workspace>/<name>/<id> on disk through the location constructor, unlike
    // getWorkspaceDirectory.
    return new LaunchConfigurationWorkspaceLocationImpl(new File(workspaceDirectory, cfgName), cfgId, this);
  }

  @Override
  public File getWorkspaceDirectory(String cfgName) {
    return new File(workspaceDirectory, cfgName);
  }
  @Override
  public File getWorkspaceDirectory(String cfgName, String cfgId) {
    return new File(getWorkspaceDirectory(cfgName), cfgId);
  }
  @Override
  public String getExternProfilingFileLocation(String cfgId) {
    // Returns null when no path was saved for the id; ids share one key space with the two version
    // properties.
    return workspaceProps.getProperty(cfgId);
  }

  
  @Override
  public void removeExternProfilingFileLocation(String cfgId) {
    workspaceProps.remove(cfgId);
    saveCache();
  }
  @Override
  public void saveExternProfilingFileLocation(String cfgId, String path) {
     workspaceProps.put(cfgId, path);
     saveCache();
  }
  @Override
  public void markAsValid() {
    this.saveCache();
  }
  
  /**
   * Failures are only traced, so callers cannot tell whether the file was written; the stream is
   * still closed in finally.
   */
  private void saveCache(){
    FileOutputStream fos = null;
    try{ 
      workspaceProps.put(PROP_WP_LASMOD_VERSION, VERSION);
      fos = new FileOutputStream(propsFile);
      workspaceProps.storeToXML(fos, "Last Modified. "+new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss").format(new Date())); //$NON-NLS-1$
    } 
    catch (Exception e){
      Trace.error("Cannot save the external file cache file!", e);//$NON-NLS-1$
    }
    finally{
      if (fos!=null){
        try { fos.close(); } 
        catch (IOException e) { Trace.error("Closing external file cache file failed!", e); }//$NON-NLS-1$
      }
    }
  }
  
  
   private static class WPVersion {
     String version;
     int major;
     int minor;
     int micro;
     WPVersion(String version){
      this.version = version;
      String[] tmp = version.split("\\.");
      this.major = Integer.parseInt(tmp[0]);
      this.minor = Integer.parseInt(tmp[1]);
      this.micro = Integer.parseInt(tmp[2]);
     }
     /**
      * Compares the parts as integers in major, minor, micro order, so 2.2.21 beats 2.2.9 although
      * it sorts lower as text; equal versions give false both ways.
      */
     boolean isGreater(WPVersion v2){
       return major > v2.major || (v2.major == major && minor >v2.minor ) || (v2.major == major && v2.minor == minor && micro > v2.micro);
     }
     @Override
    public String toString() {
      return version;
    }
   }
    
  
  
  @Override
  public void removeConfigurationFiles(String configName, String configId) {
    File sessionDir = this.getWorkspaceDirectory(configName, configId);

    if (sessionDir != null) {
      boolean success = remove(sessionDir);

      // A failed delete may leave a partial tree; the marker lets the next listing try again.
      if (!success) {
        try {
          success = new File(sessionDir, CONFIG_REMOVED_FILE_NAME).createNewFile();
          if (!success) {
            Trace.warn("Cannot create '.removed' file for configuration \"" + configName + "\".");
          }
        } catch (IOException ex) {
          Trace.warn("Cannot write '.removed' file for configuration \"" + configName + "\".", ex);
        }
      }
    }

    File cfgDir = this.getWorkspaceDirectory(configName);
    // File.delete fails on a non-empty directory, so the configuration-name folder goes only once
    // its last id folder is gone.
    cfgDir.delete();
  }

  /**
   * Deletes children first because a directory can only be deleted when empty; child results are
   * ignored and only the given file's outcome is returned.
   */
  private boolean remove(File file) {
    if (file.isDirectory()) {
      for (File subFile : file.listFiles()) {
        remove(subFile);
      }
    }

    return file.delete();
  }

}
