/*
 * Manages a workspace directory laid out as configuration name, then configuration id, then that
 * id's files. A properties.xml at the top holds two kinds of entries: the release versions that
 * created and last modified the workspace, and external profiling file paths keyed by
 * configuration id. The constructor compares the stored last-modification version with VERSION to
 * set the version state. Every change to the properties rewrites the file through saveCache, which
 * also stamps VERSION as the last modifier. Configurations whose folders could not be deleted get
 * a marker file. The next full scan deletes or skips them.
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
	 * Marker file name. Its presence inside a session directory means the configuration is to be
	 * deleted.
	 */
	private static final String CONFIG_REMOVED_FILE_NAME = ".removed";
	
	//Do not miss to increae this value if the content of the workspace has been changed
	private static final String VERSION = "2.1.1";		//This is our concrete version
	
	private static final String PROP_FILE = "properties.xml";

	/**
	 * Written only when the properties file is first created.
	 */
	private static final String PROP_WP_CREATION_VERSION = "WorkSpaceCreationVersion";
	/**
	 * Rewritten with VERSION on every save, and read by the constructor for the version
	 * comparison.
	 */
	private static final String PROP_WP_LASMOD_VERSION = "WorkSpaceLastModificationVersion";
	
	/**
	 * Stays UNDEFINED when the constructor had to create a fresh properties file.
	 */
	private LaunchConfigurationWorkspace.VersionState state = VersionState.UNDEFINED;
	private File propsFile;
	
	private Properties workspaceProps = new Properties();
	private File workspaceDirectory;

	
	
	public LaunchConfigurationWorkspaceImpl(final File workspaceDirectory) throws InconsistentWorkspaceException {
		this.workspaceDirectory = workspaceDirectory;
		
		// The directory is not created here. A missing directory is an error.
		if (! workspaceDirectory.exists()) {
			throw new InconsistentWorkspaceException("The specified workspace directory does not exist!");
		}
		
		//check the create/last modification version properties
		try {
			this.propsFile= new File(workspaceDirectory, PROP_FILE);
			if (! propsFile.exists()) {
				// For a new workspace, saveCache below also adds the last-modification version, so
				// the next load can compare versions.
				workspaceProps.put(PROP_WP_CREATION_VERSION, VERSION);
				saveCache();
			}
			else {
				workspaceProps.loadFromXML(new FileInputStream(propsFile));
				
				WPVersion v1 = new WPVersion(VERSION);
				// Any Exception is caught and rethrown below as InconsistentWorkspaceException.
				// That includes a missing property, which makes split fail on null, and a version
				// with fewer than three parts.
				WPVersion v2 = new WPVersion(workspaceProps.getProperty(PROP_WP_LASMOD_VERSION));
				
				// Stored version newer than VERSION: this release is older than the workspace.
				if (v2.isGreater(v1)) {
					//This workspace was created by a newer one
					state = VersionState.LOWER;
					Trace.error("The using workspace was created by a newer profiler release! This can lead to heavily runtime problems. Either reset the workspace or change them.");
				}
				else if (v1.isGreater(v2)) {
					// With VERSION 2.1.1 and a stored 2.0.9, VERSION is greater, so the state is
					// HIGHER.
					state = VersionState.HIGHER;
					Trace.debug("The current workspace was created by a lower profiler version (%s) ", v2.toString());
				}
				else {
					state = VersionState.CURRENT;
				}
			}
		} catch (final Exception e) {
			throw new InconsistentWorkspaceException("Canot handle the external file cache file!", e);
		}
	}

	@Override
	public VersionState getVersionState() {
		return state;
	}
	
	
	@Override
	public File getConfigTempDir(final String cfgName, final String cfgId) {
		//Temp is directly within the current profiling config
		File tempFile = new File(getWorkspaceLocation(cfgName, cfgId).getWorkinDirectory(), "temp");
		// The result of mkdirs is not checked. The File is returned even if creation failed.
		if (! tempFile.exists()) {
			tempFile.mkdirs();
		}
		return tempFile;
	}
	
	@Override
	public List<LaunchConfigurationWorkspaceLocation> getAllWorkspaceConfigurations() {
		List<LaunchConfigurationWorkspaceLocation> result = new ArrayList<LaunchConfigurationWorkspaceLocation>();

		//Handle all profiling sessions of every configuration; those marked as removed are deleted
		for (File cfgDir : workspaceDirectory.listFiles()) {
			if (cfgDir.isDirectory()) {
				for (File launchDir : cfgDir.listFiles()) {
					// Subdirectories named temp are not treated as configuration ids.
					if (launchDir.isDirectory() && ! launchDir.getName().equals("temp")) {
						LaunchConfigurationWorkspaceLocation wpLocation = new LaunchConfigurationWorkspaceLocationImpl(cfgDir, launchDir.getName(), this);
						File workingDirectory = wpLocation.getWorkinDirectory();
						File file = new File(workingDirectory, CONFIG_REMOVED_FILE_NAME);
						// Marked configurations are deleted again on each scan and are left out of
						// the result.
						if( file.exists() ){
							removeConfigurationFiles(wpLocation.getConfigurationName(), wpLocation.getConfigurationId());
						} else {
							result.add(wpLocation);
						}
					}
				}
			}
		}

		return result;
	}
	
	
	@Override
	public LaunchConfigurationWorkspaceLocation getWorkspaceLocation(final String cfgName, final String cfgId) {
		return new LaunchConfigurationWorkspaceLocationImpl(new File(workspaceDirectory, cfgName), cfgId, this);
	}

	@Override
	public File getWorkspaceDirectory(final String cfgName) {
		return new File(workspaceDirectory, cfgName);
	}
	
	@Override
	public File getWorkspaceDirectory(final String cfgName, final String cfgId) {
		return new File(getWorkspaceDirectory(cfgName), cfgId);
	}

	
	@Override
	public String getExternProfilingFileLocation(final String cfgId) {
		// Returns null if no path was stored for this id.
		return workspaceProps.getProperty(cfgId);
	}

	@Override
	public void removeExternProfilingFileLocation(final String cfgId) {
		// Removals and additions are written to disk at once, so the file always reflects the
		// latest call.
		workspaceProps.remove(cfgId);
		saveCache();
	}


	@Override
	public void saveExternProfilingFileLocation(final String cfgId, final String path) {
		workspaceProps.put(cfgId, path);
		saveCache();
	}
	
	@Override
	public void markAsValid() {
		//Finally write the cache file
		saveCache();		
	}

	private void saveCache() {
		try {
			// Stamping happens on every save, so any write marks the workspace as last modified by
			// this release. Write failures are only logged, and the in-memory properties still
			// change.
			workspaceProps.put(PROP_WP_LASMOD_VERSION, VERSION);
			try (FileOutputStream out = new FileOutputStream(propsFile)) {
				workspaceProps.storeToXML(out, "Last Modified. " + new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss").format(new Date()));
			}
		} catch (final Exception e) {
			Trace.error("Canot save the external file cache file!", e);
		}
	}
	
	
	@Override
	public void removeConfigurationFiles(final String configName, final String configId){
		File sessionDir = getWorkspaceDirectory(configName, configId);
		boolean success = false;
		
		if( sessionDir != null ){
			success = remove(sessionDir);
			
			// A partial delete may leave some of the contents. The marker is then placed in
			// whatever remains of the session directory.
			if( !success ){
				/* 
				 * delays deleting the folder by leaving a marker file; marked
				 * configurations are removed when the workspace is scanned again
				 */
				try {
					success = new File(sessionDir, CONFIG_REMOVED_FILE_NAME).createNewFile();
					if( !success ){
						Trace.warn("Cannot create '"+CONFIG_REMOVED_FILE_NAME+"' file for configuration \"" + configName + "\".");
					}
				} catch (IOException ex) {
					Trace.warn("Cannot write '"+CONFIG_REMOVED_FILE_NAME+"' file for configuration \"" + configName + "\".", ex);
				}				
			}
		}
		//try to delete the launch config folder in all cases
		File cfgDir = getWorkspaceDirectory(configName);
		// File.delete only removes an empty directory. The configuration folder therefore goes
		// away only when its last session directory has gone.
		cfgDir.delete();
	}
	
	
	/**
	 * Deletes depth-first so each directory is empty before its own delete. Only the outcome for
	 * the top file is returned, and a failure on a child shows up as the parent failing to delete.
	 */
	private boolean remove( final File file ) {
		if (file.isDirectory()) {
			for( File subFile : file.listFiles() ){
				remove( subFile );
			}
		}
		
		return file.delete();
	}
	
	/**
	 * Parses a dotted major.minor.micro string. Parts after the third are ignored. Non-numeric or
	 * missing parts throw.
	 */
	private static class WPVersion {
		String version;
		int major;
		int minor;
		int micro;
		
		WPVersion(final String version) {
			this.version = version;
			String[] tmp = version.split("\\.");
			this.major = Integer.parseInt(tmp[0]);
			this.minor = Integer.parseInt(tmp[1]);
			this.micro = Integer.parseInt(tmp[2]);
		}
		
		/**
		 * Compares by major, then minor, then micro. For 2.1.1 against 2.0.9, the majors are equal
		 * and 1 > 0, so the result is true. Equal versions give false in both directions.
		 */
		boolean isGreater(final WPVersion v2) {
			return (this.major > v2.major)
					|| 	
				   (v2.major == this.major && this.minor > v2.minor)
				   	||
				   (v2.major == this.major && v2.minor == this.minor && this.micro > v2.micro);
		}
		
		@Override
		public String toString() {
			return version;
		}
	}


}
