/*
 * Manages a workspace directory laid out as one folder per configuration name, each holding one
 * folder per configuration id, with a properties.xml file in the root. The constructor loads or
 * creates that file and compares the version stored at the last save with VERSION to set the
 * VersionState. The same Properties object also maps configuration ids to external profiling file
 * paths, and each change to it is written back at once through saveCache. Removal deletes an id
 * folder recursively; if that fails, it leaves a .removed marker that the next
 * getAllWorkspaceConfigurations scan acts on.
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
     * Marker file written into an id folder that could not be deleted;
     * getAllWorkspaceConfigurations retries the deletion of any folder containing it and leaves
     * that folder out of its result.
     */
    private static final String CONFIG_REMOVED_FILE_NAME = ".removed";

    private static final String VERSION = "2.4.6";
    private static final String PROP_FILE = "properties.xml";
    private static final String PROP_WP_CREATION_VERSION = "WorkSpaceCreationVersion";
    /**
     * Key under which saveCache records VERSION on every save, and which the constructor compares
     * with VERSION; the creation-version key is written only when the properties file is first
     * created.
     */
    private static final String PROP_WP_LASMOD_VERSION = "WorkSpaceLastModificationVersion";

    /**
     * Stays UNDEFINED when the properties file did not exist and was created by the constructor.
     */
    private VersionState state = VersionState.UNDEFINED;
    private File propsFile;
    /**
     * Shared by the two version keys and the cfgId-to-path entries; the whole set is rewritten to
     * propsFile on each save.
     */
    private Properties workspaceProps = new Properties();


    private File workspaceDirectory;

    public LaunchConfigurationWorkspaceImpl(final File workspaceDirectory) throws InconsistentWorkspaceException {

        this.workspaceDirectory = workspaceDirectory;
        // The root directory must already exist; it is not created here, unlike the configuration
        // sub-folders.
        if(!workspaceDirectory.exists()) {
            throw new InconsistentWorkspaceException("The specified workspace directory does not exist!");
        }
        try {
            this.propsFile = new File(workspaceDirectory, PROP_FILE);
            // A fresh workspace gets only the creation version before saveCache, which adds the
            // last-modification version, so both keys are present after the first save.
            if (!propsFile.exists()) {
                this.workspaceProps.put(PROP_WP_CREATION_VERSION, VERSION);
                saveCache();
            } else {
                this.workspaceProps.loadFromXML(new FileInputStream(propsFile));
                WPVersion v1 = new WPVersion(VERSION);
                // If the stored key is missing, or is not three dot-separated integers,
                // getProperty or WPVersion throws and the catch below reports it as
                // InconsistentWorkspaceException.
                WPVersion v2 = new WPVersion(workspaceProps.getProperty(PROP_WP_LASMOD_VERSION));
                // LOWER means the stored version is above VERSION, HIGHER that it is below; for
                // example, a stored 2.3.9 against 2.4.6 has an equal major and a smaller minor, so
                // v1.isGreater(v2) holds and the state is HIGHER.
                if (v2.isGreater(v1)) {
                    this.state = VersionState.LOWER;
                    Trace.error(
                            "The current workspace was created by a newer profiler release! This can lead to severe runtime problems. Please use a different workspace.");
                } else if (v1.isGreater(v2)) {
                    this.state = VersionState.HIGHER;
                    Trace.debug(() -> ("The current workspace was created by a lower profiler version (" + v2.toString() + ")"));
                } else{
                    this.state = VersionState.CURRENT;
                }
            }
        } catch (Exception e) {
            // Any failure while loading or parsing, including I/O errors, reaches callers as this
            // one exception type.
            throw new InconsistentWorkspaceException("Canot handle the external file cache file!", e);
        }
    }

    @Override
    public VersionState getVersionState() {
        return state;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#getConfigTempDir(java.lang.String, java.lang.String)
     */
    @Override
    public File getConfigTempDir(String cfgName, String cfgId) {

        // getWorkspaceLocation creates cfgName/cfgId if it is missing, so this call creates the
        // whole path down to temp.
        File tempFile = new File(getWorkspaceLocation(cfgName,cfgId).getWorkinDirectory(), "temp");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return tempFile;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#getAllWorkspaceConfigurations()
     */
    @Override
    public List<LaunchConfigurationWorkspaceLocation> getAllWorkspaceConfigurations() {
        List<LaunchConfigurationWorkspaceLocation> result = new ArrayList<LaunchConfigurationWorkspaceLocation>();
        // Only two levels are scanned: each direct sub-folder is a configuration name and each
        // folder inside it is a configuration id; plain files at either level are ignored.
        for (File cfgDir : this.workspaceDirectory.listFiles()) {
            if (cfgDir.isDirectory()) {
                for (File launchDir : cfgDir.listFiles()) {
                    /* the "temp" sub-directory is non-launch configuration directory */
                    if (launchDir.isDirectory() && !launchDir.getName().equals("temp")) {
                        // Constructing the location would create its folder, but here the folder
                        // already exists because it came from the listing.
                        LaunchConfigurationWorkspaceLocation wpLocation = new LaunchConfigurationWorkspaceLocationImpl(cfgDir, launchDir.getName(), this);

                        final File workingDirectory = wpLocation.getWorkinDirectory();
                        // Marker left by removeConfigurationFiles when an earlier delete failed.
                        final File file = new File(workingDirectory, CONFIG_REMOVED_FILE_NAME);
                        if(file.exists()){
                            /** 
                             * best effort to remove all related files; a location marked
                             * as removed is not added to the result.
                             */
                            removeConfigurationFiles(wpLocation.getConfigurationName(), wpLocation.getConfigurationId());
                        }else{
                            result.add(wpLocation);
                        }
                    }
                }

            }
        }
        return result;
    }


    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#getWorkspaceLocation(java.lang.String, java.lang.String)
     */
    @Override
    public LaunchConfigurationWorkspaceLocation getWorkspaceLocation(String cfgName, String cfgId) {
        // Does not check whether the configuration exists; the new location creates its id folder
        // on the spot.
        return new LaunchConfigurationWorkspaceLocationImpl(new File(workspaceDirectory, cfgName), cfgId, this);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#getWorkspaceDirectory(java.lang.String)
     */
    @Override
    public File getWorkspaceDirectory(String cfgName) {
        // Only builds a path; nothing on disk is created or checked, unlike getWorkspaceLocation.
        return new File(workspaceDirectory, cfgName);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#getWorkspaceDirectory(java.lang.String, java.lang.String)
     */
    @Override
    public File getWorkspaceDirectory(String cfgName, String cfgId) {
        return new File(getWorkspaceDirectory(cfgName), cfgId);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#getExternProfilingFileLocation(java.lang.String)
     */
    @Override
    public String getExternProfilingFileLocation(String cfgId) {
        // Returns null when no external path was saved for this id;
        // LaunchConfigurationWorkspaceLocationImpl.getPrfFile then keeps its default file.
        return workspaceProps.getProperty(cfgId);
    }


    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#removeExternProfilingFileLocation(java.lang.String)
     */
    @Override
    public void removeExternProfilingFileLocation(String cfgId) {
        // The removal is persisted immediately, together with a refreshed last-modification
        // version.
        workspaceProps.remove(cfgId);
        saveCache();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#saveExternProfilingFileLocation(java.lang.String, java.lang.String)
     */
    @Override
    public void saveExternProfilingFileLocation(String cfgId, String path) {
        // An existing path for the same id is replaced; if the save fails it is only traced, so
        // memory and file can then differ.
        workspaceProps.put(cfgId, path);
        saveCache();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspace#markAsValid()
     */
    @Override
    public void markAsValid() {
        // Rewriting the file also stamps it with VERSION as the last-modification version.
        saveCache();
    }


    /**
     * Errors are traced, not thrown, so callers such as the external-path setters cannot tell
     * whether the write succeeded.
     */
    private void saveCache() {

        FileOutputStream fos = null;
        try{
            // Set on every save, so after any save the next load by this code finds the versions
            // equal and reports CURRENT.
            workspaceProps.put(PROP_WP_LASMOD_VERSION, VERSION);
            fos = new FileOutputStream(propsFile);
            // The header comment records the save time in year.month.day 'at' hour:minute:second
            // form.
            workspaceProps.storeToXML(fos, "Last Modified. "
                    + new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss").format(new Date()));
        }catch(Exception e){
            Trace.error(e, "Cannot save the external file cache file!");
        }finally{
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    Trace.error(e, "Closing external file cache file failed!");
                }
            }
        }
    }



    @Override
    public void removeConfigurationFiles(final String configName, final String configId) {


        File sessionDir = getWorkspaceDirectory(configName, configId);
        if (sessionDir != null) {
            // remove reports only whether the folder itself was deleted; files removed inside it
            // before a failure stay removed.
            boolean success = remove(sessionDir);
            if (!success) {
                // mark the directory so that it is removed on the next scan of the workspace
                try {
                    // createNewFile returns false when the marker already exists, which is also
                    // traced as a warning.
                    success = new File(sessionDir, CONFIG_REMOVED_FILE_NAME).createNewFile();
                    if (!success) {
                        Trace.warn(()->"Cannot create '.removed' file for configuration \"" + configName
                                + "\".");
                    }
                } catch (IOException ex) {
                    Trace.warn(ex, ()->"Cannot write '.removed' file for configuration \"" + configName + "\".");
                }
            }
        }
        // attempt to remove the configuration-name directory also, if it is now empty.
        File cfgDir = getWorkspaceDirectory(configName);
        // File.delete fails on a non-empty directory, so the name folder disappears only once its
        // last id folder is gone; the result is ignored.
        cfgDir.delete();
    }

    /**
     * Depth first: children are deleted before their folder, because a directory must be empty for
     * File.delete to succeed; the results of child deletions are ignored.
     */
    private boolean remove(File file) {
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                remove(subFile);
            }
        }
        boolean success = file.delete();

        return success;
    }

    /**
     *
     * Simple helper class to analyze known versions 
     */
    private static class WPVersion {
        String version;
        int major;
        int minor;
        int micro;

        /**
         * Expects major.minor.micro; parts after the third are ignored, and fewer parts or
         * non-numeric parts throw.
         */
        WPVersion(String version) {
            this.version = version;
            String[] tmp = version.split("\\.");
            this.major = Integer.parseInt(tmp[0]);
            this.minor = Integer.parseInt(tmp[1]);
            this.micro = Integer.parseInt(tmp[2]);
        }

        /**
         * Compares major, then minor, then micro; equal versions give false in both directions,
         * which is how the constructor detects CURRENT. For example, 2.4.6 against 2.4.5 has equal
         * major and minor and micro 6 > 5, so the result is true.
         */
        boolean isGreater(WPVersion v2) {
            return major > v2.major || (v2.major == major && minor > v2.minor)
                    || (v2.major == major && v2.minor == minor && micro > v2.micro);
        }

        @Override
        public String toString() {
            return version;
        }
    }

}
