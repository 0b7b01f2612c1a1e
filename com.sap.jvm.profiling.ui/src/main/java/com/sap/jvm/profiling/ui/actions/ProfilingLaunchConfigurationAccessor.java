/*
 * Finds, creates and launches Eclipse launch configurations of three kinds: online profiling
 * against a host and port, remote Java debugging, and offline analysis of a profiling file. All of
 * them go through the launch manager held by a lazily created singleton. Before each profiling
 * launch, the "build before launch" debug UI preference is switched off. Its previous value is
 * kept under a profiling preference key, and the set of pending configurations decides when the
 * launch listener writes it back. To open a profiling file offline, the content type manager
 * internals are patched by reflection so the profiling editor is chosen, and the patch is undone
 * right after the editor opens.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.ProfilingPlugin;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManagerImpl;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Finds, creates and launches profiling launch configurations.
 */
public class ProfilingLaunchConfigurationAccessor extends LaunchConfigurationAccessor {

    /**
     * Attribute under which a map from a mode set to the preferred delegate id is stored on a
     * configuration.
     */
    private static final String PREFERRED_LAUNCHERS = "org.eclipse.debug.core.preferred_launchers";

    private final ILaunchManager manager = ProfilingPlugin.getDefault().getLaunchManager();

    private final ILaunchConfigurationType type = manager
            .getLaunchConfigurationType("com.sap.jvm.profiling.ui.launching.OnlineProfilingLaunchConfigurationType");

    private final ILaunchConfigurationType debugType = manager
            .getLaunchConfigurationType("org.eclipse.jdt.launching.remoteJavaApplication");

    /**
     * Id of the first debug delegate whose contributor name starts with "com.sap.jvm.debugging".
     * It stays null when none is found or the lookup fails, and isSapjvmDebuggingSupported tests
     * exactly that.
     */
    private final String debugDelegateId;

    /** Configuration Key for an internal profiling name which is unique */
    private static final String KEY_INTERNAL_CFG_NAME = "KEY_INTERNAL_CFG_NAME";

    /**
     * Filled once by getInstance and not reset anywhere in this class.
     */
    public static ProfilingLaunchConfigurationAccessor instance = null;

    private ProfilingLaunchConfigurationAccessor() {
        // Copies the current build-before-launch value into the profiling key at construction. A
        // restore that runs before any skip then writes back the same value instead of a stale
        // one.
        DebugUITools.getPreferenceStore().setValue(
        		"com.sap.jvm.profiling.ui.widgets.profWorkspaceBuild",
        		Boolean.toString(DebugUITools.getPreferenceStore()
        				.getBoolean("org.eclipse.debug.ui.build_before_launch")));
        
        // once a profiling launch has been added, restore the 'build before launch' preference
        manager.addLaunchListener(new ILaunchesListener() {
            @Override
            public void launchesRemoved(ILaunch[] launches) {
            }

            @Override
            public void launchesChanged(ILaunch[] launches) {
            }

            @Override
            public void launchesAdded(ILaunch[] launches) {
                // Only offline analysis and online profiling launches trigger a restore. Temporary
                // debug-only launches are never added to launchedConfigs, and their type is not
                // matched here.
                for ( ILaunch next : launches ) {
                    try {
                        final ILaunchConfiguration cfg = next.getLaunchConfiguration();
                        String id = cfg.getType().getIdentifier();
                        if ( id.equals("com.sap.jvm.profiling.ui.launching.OfflineAnalysisLaunchConfigurationType") ||
                                id.equals("com.sap.jvm.profiling.ui.launching.OnlineProfilingLaunchConfigurationType") ) {
                            // Runs even if this configuration was never recorded. When the set is
                            // already empty, the saved value is simply written back again.
                            restoreBuildBeforeLaunchState(cfg);
                        }
                    } catch ( CoreException non_fatal ) {
                        // ignore any problem in this code
                    }
                }
            }
        });
        
        // Single-element mode set, so getDelegates returns only delegates that can launch in debug
        // mode.
        Set<String> modes = new HashSet<String>();
        modes.add(ILaunchManager.DEBUG_MODE);
        String id = null;
        try {
            ILaunchDelegate[] delegates = debugType.getDelegates(modes);
            for ( ILaunchDelegate delegate : delegates ) {
                String cid = delegate.getContributorName();
                // The break makes the first matching delegate win when several contributors share
                // the prefix.
                if ( cid.startsWith("com.sap.jvm.debugging") ) {
                    id = delegate.getId();
                    break;
                }
            }
        } catch ( CoreException e ) {
            Trace.error("Error while retrieving debug launch delegates", e);
        }
        // Assigned only here, after the loop, so the field can stay final; a CoreException leaves
        // it null.
        this.debugDelegateId = id;
    }
    
    // profiling configurations launched while the 'build before launch' preference is switched off
    private static HashSet<ILaunchConfiguration> launchedConfigs = new HashSet<ILaunchConfiguration>();
    
    /**
     * Works like a reference count. Only the call that finds the set empty saves the current
     * preference and turns building off; later calls just join the set. Example: launching A then
     * B saves the value and switches it off on A, and only adds B. The restore happens when the
     * second of the two is removed.
     */
    private static synchronized void skipBuildBeforeLaunchState(ILaunchConfiguration cfg) {
    	if ( launchedConfigs.isEmpty() ) {
	        DebugUITools.getPreferenceStore().setValue(
	        		"com.sap.jvm.profiling.ui.widgets.profWorkspaceBuild",
	        		Boolean.toString(DebugUITools.getPreferenceStore()
	        				.getBoolean("org.eclipse.debug.ui.build_before_launch")));
    		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.build_before_launch", "false");
    	}
    	// Because this is a HashSet, recording the same configuration twice keeps one entry, so a
    	// single restore call removes it.
    	launchedConfigs.add(cfg);
    }
    
    private static synchronized void restoreBuildBeforeLaunchState(ILaunchConfiguration cfg) {
    	// The preference is written back only once no recorded configuration is left.
    	launchedConfigs.remove(cfg);
    	if ( launchedConfigs.isEmpty() ) {
    		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.build_before_launch",
    				Boolean.toString(DebugUITools.getPreferenceStore().getBoolean(
    						"com.sap.jvm.profiling.ui.widgets.profWorkspaceBuild")));
    	}
    }

    /**
     * Synchronized, so concurrent first calls cannot construct two instances and register two
     * launch listeners.
     */
    public static synchronized ProfilingLaunchConfigurationAccessor getInstance() {
        if (instance == null)
            instance = new ProfilingLaunchConfigurationAccessor();
        return instance;
    }
    
    /**
     * Scans every online profiling configuration for a matching host and port. The port is
     * compared as text, so port 8000 matches the attribute "8000". There is no break, so the last
     * match wins. If nothing matches, a new configuration with a generated name is created and
     * saved. The method returns null only when both the scan and the save fail.
     */
    private ILaunchConfiguration getConfig(String host, int port) {
        ILaunchConfiguration config = null;
        try {
            ILaunchConfiguration[] cfgs = manager.getLaunchConfigurations(type);
            for (ILaunchConfiguration cfg : cfgs) {
                if (cfg.getAttribute("com.sap.jvm.profiling.ui.widgets.hostName", "").equals(host)) {
                    if (cfg.getAttribute("com.sap.jvm.profiling.ui.widgets.port", "").equals(String.valueOf(port))) {
                        config = cfg;
                    }
                }
            }
        } catch (CoreException e) {
            Trace.warn(e.getMessage(), e);
        }
        if (config == null) {
            try {
                ILaunchConfigurationWorkingCopy wc = type.newInstance(null, manager
                        .generateLaunchConfigurationName(I18n._s("New_configuration")));
                wc.setAttribute("com.sap.jvm.profiling.ui.widgets.hostName", host);
                wc.setAttribute("com.sap.jvm.profiling.ui.widgets.port", String.valueOf(port));
                config = wc
                        .doSave();
            } catch (CoreException e) {
                Trace.warn(e.getMessage(), e);
            }
        }
        return config;
    }
    
    /**
     * Returns the first online profiling configuration whose name matches exactly, or null.
     */
    private ILaunchConfiguration findConfiguration(String name) throws CoreException {
        for(ILaunchConfiguration cfg : manager.getLaunchConfigurations(type)) {
            if(cfg.getName().equals(name)) {
                return cfg;
            }
        }
        return null;
    }
    
    /**
     * Reuses an existing configuration with this name, or creates one. It copies every map entry
     * over as an attribute, saves it and launches it in profile mode. Attributes not named in the
     * map keep their earlier values.
     */
    public void createNewConfiguration(String name, Map<String, String> data) {
        try {
            ILaunchConfigurationWorkingCopy copy;
            ILaunchConfiguration cfg = findConfiguration(name);
            if(cfg != null)
                copy = cfg.getWorkingCopy();
            else
                copy = type.newInstance(null, name);
            for(Map.Entry<String, String> entry : data.entrySet())
                copy.setAttribute(entry.getKey(), entry.getValue());
            cfg = copy.doSave();
            cfg = copy.doSave();
            if(cfg != null) {
            	skipBuildBeforeLaunchState(cfg);
            }
            // Reached even when the save returned null, because only the preference skip is
            // guarded.
            DebugUITools.launch(cfg, ILaunchManager.PROFILE_MODE);
        } catch (CoreException e) {
            Trace.warn(e.getMessage(), e);
        }
    }    
    
    /**
     * Builds a working copy that is launched without ever being saved. When "pureDebugging" parses
     * as true, the remote Java debug type and debug mode are used instead of profiling.
     */
    public void launchTemporaryCfg(String name, Map<String, String> data) {
    	boolean debugOnly = Boolean.parseBoolean(data.get("com.sap.jvm.profiling.ui.widgets.pureDebugging"));
        ILaunchConfigurationType confType = debugOnly ? debugType : type;
        String mode = debugOnly ? ILaunchManager.DEBUG_MODE : ILaunchManager.PROFILE_MODE;

        try {
            ILaunchConfigurationWorkingCopy tmpConfig = confType.newInstance(null, name);

            // A new configuration needs to be added to the source lookup manager
            ProfilingSourceLookupManagerImpl smanager = (ProfilingSourceLookupManagerImpl) ProfilingRuntime.getRuntime()
                    .getSourceLookupManager();
            // The source lookup manager gets the working copy before any attributes are set.
            smanager.insertCfgWorkingCopy(tmpConfig);
            
            // Every entry is copied, including profiling keys on a debug configuration.
            for(Map.Entry<String, String> entry : data.entrySet()) {
                tmpConfig.setAttribute(entry.getKey(), entry.getValue());
            }
            
            if (debugOnly) {
            	// The remote debug connector reads host and port from this map, which is filled
            	// from the same two profiling keys.
            	Map<String, String> connectMap = new HashMap<String, String>();
            	connectMap.put("hostname", data.get("com.sap.jvm.profiling.ui.widgets.hostName"));
            	connectMap.put("port", data.get("com.sap.jvm.profiling.ui.widgets.port"));
            	tmpConfig.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, connectMap);
            	if (isSapjvmDebuggingSupported()) {
                    Map<String, String> delegateMap = new HashMap<String, String>();
                    Set<String> modes = new HashSet<String>();
                    modes.add(ILaunchManager.DEBUG_MODE);
                    // The key is the mode set's text form, which for this single-mode set is
                    // "[debug]".
                    delegateMap.put(modes.toString(), debugDelegateId);
                    tmpConfig.setAttribute(PREFERRED_LAUNCHERS, delegateMap);
                    tmpConfig.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_CONNECTOR, "org.eclipse.jdt.launching.socketAttachConnector");
            	}
            }
            // Only profiling launches toggle the build preference, matching the types the launch
            // listener restores for.
            if (!debugOnly) {
                skipBuildBeforeLaunchState(tmpConfig);
            }
            // If started for action execution, do not launch in the background
            String startForActionExecurion = data.get("com.sap.jvm.profiling.ui.widgets.started4ActionExecution");
            // Only the exact string "true" switches background launching off; a missing key or any
            // other value leaves the default.
            if(startForActionExecurion != null && startForActionExecurion.equals("true")) {
                tmpConfig.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", false);
            }
            DebugUITools.launch(tmpConfig, mode);

        } catch (CoreException e) {
            Trace.warn(e.getMessage(), e);
        }

    }

    /**
     * Finds or creates the configuration by host and port, marks it for the build skip, launches
     * it, and reports the configuration's own name to notifyLaunched.
     */
    public void launch(String name, String host, int port) {
        ILaunchConfiguration config = getConfig(host, port);
        if (config != null) {
        	skipBuildBeforeLaunchState(config);
            DebugUITools.launch(config, ILaunchManager.PROFILE_MODE);
            notifyLaunched(config.getName(), host, port);
        }
    }
    
    /**
     * The finally block runs the finalizer job whether the editor opened, PartInitException was
     * logged, or another exception escaped. So the temporary content type association never
     * outlives this call.
     */
    public void launchOffline(String file) {
    	Runnable finalizerJob = null;
        IFileStore store = EFS.getLocalFileSystem().getStore(new Path(file));
        try {          
        	finalizerJob = checkProfilingContent(file);
        	IDE.openEditorOnFileStore( ProfilingWorkbenchPlugin.getActiveWorkbenchPage(), store );
        } catch (PartInitException e) {
            Trace.error(e.getMessage(), e);
        } finally {
        	if (finalizerJob != null)
        		finalizerJob.run();
        }
    }
    
    
    /*
	 * For a profiling file, temporarily associates its file name with the content type
	 * com.sap.jvm.profiling.ui.contenttype by modifying the content type manager internals,
	 * so that the matching editor is chosen when the file is opened.
	 * Returns a job that removes the association again, or null if the file name was
	 * already associated or nothing was changed.
	 */
    private Runnable checkProfilingContent(String file) {
    	
    	if (ProfilingFactory.checkProfilingFile(file)) {
			Runnable finalizerJob;			
			IContentTypeManager mgr = Platform.getContentTypeManager();
			try {
				// getCatalog is a declared method of the manager's runtime class, so it is looked
				// up and made accessible by reflection.
				Method catalogMethod = mgr.getClass().getDeclaredMethod("getCatalog");
				catalogMethod.setAccessible(true);
				
				Object catalog =  catalogMethod.invoke(mgr);
				Field fieldNamesMap = catalog.getClass().getDeclaredField("fileNames");
				
				fieldNamesMap.setAccessible(true);
				//This field contains the map that is returned from the #getFileNameMap()
				final Map<String, Set<IContentType>> fields = (Map<String, Set<IContentType>>)fieldNamesMap.get(catalog);
				
				//Invoke the getContentType() method to get the content type out of an id
				Method contentTypemethod = catalog.getClass().getDeclaredMethod("getContentType", new Class[] {String.class});
				// Resolves the profiling content type through the catalog by its id.
				IContentType contentType = (IContentType) contentTypemethod.invoke(catalog, new Object[] { "com.sap.jvm.profiling.ui.contenttype" } );
				
				Set<IContentType> set = new HashSet<IContentType>();
				set.add(contentType);
				
				//Should pre-register the new additional filename association
				
				final String key = new File(file).getName().toLowerCase();
				
				//Here check if is already set and dispose the job!
				if (fields.containsKey(key)) {
					// An existing association is left alone, and no finalizer is returned, so it
					// is not removed afterwards either.
					return null;
				}
				
				
				//Now set the new association
				Class<?> clazz = Class.forName("org.eclipse.core.internal.content.FileSpec");
				Constructor<?> constructor  = clazz.getDeclaredConstructor(new Class[] {String.class, int.class});
				constructor.setAccessible(true);
				
				final Object spec = constructor.newInstance(new Object[] { key, 4 });
				
				//Here modify list of active specifications
				Field specs = contentType.getClass().getDeclaredField("fileSpecs");
				
				specs.setAccessible(true);
				
				final List<Object> specList = (List<Object>)specs.get(contentType);
							
		
				// The spec list and the file name map are changed together. The finalizer undoes
				// both using the same captured key, spec and list.
				specList.add(spec);			
				fields.put(key, set);
				
				//post remove
				
				finalizerJob = new Runnable() {
										
					public void run() {
						fields.remove(key);
						specList.remove(spec);							
					}					
				};
				
				return finalizerJob;
			} catch (Exception e) {
				// Any reflective failure is logged and null is returned, so the file is still
				// opened, only without the extra association.
				Trace.warn(e.getMessage(), e);
				return null;
			}
		}
    	
    	return null;
    }
    
    /**
     * Relaunches offline analysis with the stored configuration name, profiling file and id.
     */
    public void restoreBackup(LaunchConfigurationWorkspaceLocation location) {
        launchOffline(location.getConfigurationName(), location.getPrfFile(), location.getConfigurationId());
    }
    
    /**
     * Prefers the internal name attribute that launchOffline stores. It falls back to the
     * configuration's own name when that attribute is absent and also when reading fails.
     */
    public final static String getProfilingConfigurationName(ILaunchConfiguration launchConfig) {
        String result;
        try {
            result = launchConfig.getAttribute(KEY_INTERNAL_CFG_NAME, launchConfig.getName());
        } catch (CoreException e) {
            Trace.error(e.getMessage(), e);
            result = launchConfig.getName();
        }
        return result;
    }
    
    /**
     * With a restore id, an existing offline configuration with exactly this name is reused; there
     * is no break, so the last match wins. Otherwise a new one is made, as described below.
     */
    public void launchOffline(String name, File file, String restoreId) {
        try {
            ILaunchConfigurationType confType = manager.getLaunchConfigurationType("com.sap.jvm.profiling.ui.launching.OfflineAnalysisLaunchConfigurationType");
            ILaunchConfigurationWorkingCopy wc = null;
            if(restoreId != null) {
                for(ILaunchConfiguration cfg : manager.getLaunchConfigurations(confType)) {
                    if(cfg.getName().equals(name))
                        wc = cfg.getWorkingCopy();
                }
            }
            if(wc == null) {
                // Appending the current milliseconds makes the name unique, and '&' becomes '_',
                // e.g. "A&B" with 1234 gives "A_B1234".
                String uName = name + System.currentTimeMillis();
                uName = uName.replace('&', '_');
                // Only newly created working copies are registered with the source lookup manager;
                // reused ones are not.
                wc = confType.newInstance(null, uName);
                ProfilingSourceLookupManagerImpl smanager = (ProfilingSourceLookupManagerImpl) ProfilingRuntime.getRuntime().getSourceLookupManager();
                smanager.insertCfgWorkingCopy(wc);
            }
            // Keeps the caller's name, because the configuration name may carry the appended
            // milliseconds.
            wc.setAttribute(KEY_INTERNAL_CFG_NAME, name);
            wc.setAttribute("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg", restoreId != null);
            wc.setAttribute("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfgID", restoreId != null ? restoreId : "");
            wc.setAttribute("com.sap.jvm.profiling.ui.widgets.profFilePath", file.getAbsolutePath());
            wc.setAttribute("org.eclipse.debug.ui.private", true);
            wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
            // The working copy is recorded and launched without being saved.
            skipBuildBeforeLaunchState(wc);
            DebugUITools.launch(wc, ILaunchManager.PROFILE_MODE);
            notifyLaunched(file.getAbsolutePath());
        } catch (CoreException e) {
            Trace.error("Could not launch offline", e);
        }
    }
    
    /**
     * Returns true when a configuration with this name already exists, and false on error.
     */
    public boolean isConfigNameAvailable(String configName) {
    	try {
    		return findConfiguration(configName) != null;
		} catch (CoreException e) {
			Trace.warn(e.getMessage(), e);
			return false;
		}
    }

    public String proposeNewConfigName(String name) {
    	
    	// Replaces each of ? / \ < > | * : " with an underscore, e.g. "a:b/c" becomes "a_b_c", and
    	// then lets the manager make the name unique.
    	String safeName = name.replaceAll("[?/\\\\<>|*:\"]", "_");
    	return manager.generateLaunchConfigurationName(safeName);
    }

    /**
     * Unlike getConfig, the port is parsed and compared as a number, and the first match is
     * returned. Null means no match or an error.
     */
    public String getAvailableConfigName(String host, int port) {
        try {
            ILaunchConfiguration[] cfgs = manager.getLaunchConfigurations(type);
            for(ILaunchConfiguration cfg : cfgs) {
                if(cfg.getAttribute("com.sap.jvm.profiling.ui.widgets.hostName", "").equals(host)) {
                    if(Integer.parseInt(cfg.getAttribute("com.sap.jvm.profiling.ui.widgets.port", "")) == port)
                        return cfg.getName();
                }
            }
            return null;
        } catch (CoreException e) {
            Trace.warn(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns an empty array when no configurations exist, and null only when reading them fails.
     */
    public String[] getAvailableConfigurations() {
        try {
            ILaunchConfiguration[] cfgs = manager.getLaunchConfigurations(type);
            String[] names = new String[cfgs.length];
            for(int i = 0; i < names.length; i++) {
                names[i] = cfgs[i].getName();
            }
            return names;
        } catch (CoreException e) {
            Trace.warn(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Null covers three cases: no configuration with this name, no string attribute under the key,
     * or a read error.
     */
    public String getConfigurationData(String configName, String configurationKey) {
        try {
            ILaunchConfiguration cfg = findConfiguration(configName);
            return cfg != null ? cfg.getAttribute(configurationKey, (String)null) : null;
        } catch (CoreException e) {
            Trace.warn(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Does nothing when no configuration with this name exists; otherwise the changed attribute is
     * saved at once.
     */
    public void modifyConfigurationData(String configName, String configurationKey, String newData) {
    	try {
    		ILaunchConfiguration cfg = findConfiguration(configName);
    		if(cfg != null) {
    			ILaunchConfigurationWorkingCopy wCopy = cfg.getWorkingCopy();
    			wCopy.setAttribute(configurationKey, newData);
    			wCopy.doSave();
    		}
    	} catch (CoreException e) {
    		Trace.warn(e.getMessage(), e);
    	}
    }

    /**
     * Always true, independent of debugDelegateId.
     */
    public boolean isDebuggingSupported() {
        return true;
    }
    
    public boolean isSapjvmDebuggingSupported() {
    	return debugDelegateId != null;
    }

    /**
     * Opens the launch dialog on the profile group. It selects the first existing local Java
     * application configuration, or first creates and saves one under a proposed name when none
     * exist.
     */
    public void openLaunchDialog(Shell shell) {
        try {
            ILaunchConfigurationType typeApp = manager.getLaunchConfigurationType("org.eclipse.jdt.launching.localJavaApplication");
            ILaunchConfiguration[] cfgs = manager.getLaunchConfigurations(typeApp);
            ILaunchConfiguration cfg = null;
            cfg = cfgs == null || cfgs.length == 0 ? typeApp.newInstance(null, proposeNewConfigName()).doSave() :
                cfgs[0];
            DebugUITools.openLaunchConfigurationDialogOnGroup(shell, new StructuredSelection(cfg),
                    DebugUITools.getLaunchGroup(cfg, ILaunchManager.PROFILE_MODE).getIdentifier());
        } catch (CoreException e) {
            Trace.warn(e.getMessage(), e);
        }
    }

}
