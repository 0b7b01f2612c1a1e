package com.sap.jvm.profiling.ui.workbench.preferences;

import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.cfg.traces.AllocationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.GcCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.IOCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.MethodParameterCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.NetworkCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.PerformanceHotspotCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.SynchronizationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.ThreadStateCfgTraceItem;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Initializes the SAP JVM profiler default preferences.
 */
public class ProfilingPreferences extends AbstractPreferenceInitializer {

    /**
     * Flag set in the preference store to indicate that some features that should run for the first workspace usage have
     * already been initialized.
     */
    private final static String IDE_WORKSPACE_INIT = "preferences.WorkspaceInit";

    /**
     * List of hooks called when the workspace is opened for the first time.
     */
    private static List<Runnable> hooks = new ArrayList<Runnable>();

    /**
     * To register a hook to be run when the preference defaults are initialized for the first time in this workspace.
     * 
     * @param hook
     *            the hook.
     */
    public static void registerWorkspaceInitializationHook(Runnable hook) {
        // Hooks run only during initializeDefaultPreferences, and only while the workspace flag is
        // unset. A hook added later, or in a workspace that is already initialized, is never run
        // here.
        hooks.add(hook);
    }

    /** default preferences scope */
    private IEclipsePreferences defaults;

    /**
     * Add default value for a key.
     * 
     * @param name name
     * @param value value
     */
    private void addDefault(String name, String value) {
        defaults.put(name, value);
    }

    /**
     * Add default value for a key.
     * 
     * @param name name
     * @param value value
     */
    private void addDefault(String name, long value) {
        defaults.putLong(name, value);
    }

    /**
     * Add default value for a key.
     * 
     * @param name name
     * @param value value
     */
    private void addDefault(String name, boolean value) {
        defaults.putBoolean(name, value);
    }

    @Override
    public void initializeDefaultPreferences() {
        // Default-scope values are not persisted. They are rebuilt by this method on every start.
        defaults = new DefaultScope().getNode("com.sap.jvm.profiling.ui.workbench");

        IPreferenceStore prefs = ProfilingRuntime.getPreferenceStore();

        // Legacy file in the workspace directory. Its entries are copied once into the runtime
        // store, and then the file is removed.
        File oldPropsFile = new File(ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory(),
                "preferences.prefs");
        if (oldPropsFile.exists()) {
            PreferenceStore oldStore = new PreferenceStore(oldPropsFile.getAbsolutePath());
            try {
                // If loading fails, the stack trace is printed and the file is still deleted
                // below, so its values are not copied.
                oldStore.load();
                IPreferenceStore newStore = ProfilingRuntime.getPreferenceStore();
                for (String name : oldStore.preferenceNames()) {
                    // Every entry is copied as a string, whatever its original type.
                    newStore.putValue(name, ("" + oldStore.getString(name)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!oldPropsFile.delete()) {
                // If the file is locked or cannot be deleted now, it is removed when the JVM
                // exits.
                oldPropsFile.deleteOnExit();
            }
        }

        addDefault("com.sap.jvm.profiling.ui.widgets.profFilePath", "");

        addDefault("com.sap.jvm.profiling.ui.widgets.port", "8000");

        addDefault("com.sap.jvm.profiling.ui.widgets.hostName", "localhost");

        addDefault("com.sap.jvm.profiling.ui.widgets.heartBeatInterval", 1000L);

        // Each trace type's default configuration is stored in serialized form under that type's
        // own key.
        addDefault(ProfilingTraceType.ALLOCATION_TRACE.asKey(), AllocationCfgTraceItem.getDefaultAllocationConfiguration()
                .serializeToString());

        addDefault(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.asKey(),
                PerformanceHotspotCfgTraceItem.getDefaultPerformanceConfiguration().serializeToString());

        addDefault(ProfilingTraceType.THREAD_HOTSPOT_TRACE.asKey(), ThreadStateCfgTraceItem.getDefaultThreadConfiguration()
                .serializeToString());

        addDefault(ProfilingTraceType.METHOD_PARAMETER_TRACE.asKey(),
                MethodParameterCfgTraceItem.getDefaultMethodParameterConfiguration().serializeToString());

        addDefault(ProfilingTraceType.GC_TRACE.asKey(), GcCfgTraceItem.getDefaultGcConfiguration().serializeToString());

        addDefault(ProfilingTraceType.IO_TRACE.asKey(), IOCfgTraceItem.getDefaultIOConfiguration().serializeToString());

        addDefault(ProfilingTraceType.SYNCHRONIZATION_TRACE.asKey(),
                SynchronizationCfgTraceItem.getDefaultSynchronizationConfiguration().serializeToString());

        addDefault(ProfilingTraceType.NETWORK_TRACE.asKey(),
                NetworkCfgTraceItem.getDefaultNetworkConfiguration().serializeToString());

        addDefault("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor", true);

        addDefault("com.sap.jvm.profiling.ui.workbench.ConfigurationEditor", false);

        addDefault("com.sap.jvm.profiling.ui.workbench.SnapshotEditor", true);

        addDefault("com.sap.jvm.profiling.ui.workbench.PerspectiveStatusEditor", true);

        addDefault("KEY_VM_EXPLORER_JVMMOND", false); // Default for jvmmon flag

        // Extensions are optional. When present, they add their defaults before the first-run
        // hooks below run.
        if (ProfilingRuntime.getSAPExtensions() != null) {
            ProfilingRuntime.getSAPExtensions().initializeDefaultPreferences(prefs);
        }

        // Defaults to false, so a new workspace reads as not yet initialized.
        addDefault(IDE_WORKSPACE_INIT, false);

        // Runs once per workspace. A failing hook is logged and does not stop the rest. The flag
        // is set anyway, so failed hooks are not retried.
        if (!prefs.getBoolean(IDE_WORKSPACE_INIT)) {
            for (Runnable hook : hooks) { // Run all hooks when in this workspace it is the first time
                try {
                    hook.run();
                } catch (Throwable th) {
                    ProfilingWorkbenchPlugin.getDefault().logError("The workspace initialization of the SAP JVM Profiler failed!", th);
                }
            }
            prefs.setValue(IDE_WORKSPACE_INIT, true); // Mark as initialized to avoid second run
        }

        boolean useResourceCache = true;

        // This check runs before the default is registered below, so on the first call it only
        // sees an explicitly stored value. Without one, the cache stays enabled.
        if (prefs.contains("com.sap.jvm.profiling.ui.widgets.resourceCache")) {
            useResourceCache = prefs.getBoolean("com.sap.jvm.profiling.ui.widgets.resourceCache");
        }

        addDefault("com.sap.jvm.profiling.ui.widgets.resourceCache", true);

        // The controller factory receives the value only here, during default initialization.
        ControllerFactory.setResourceCacheUsage(useResourceCache);
    }
}
