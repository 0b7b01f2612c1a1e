/*
 * Serves as the plugin's single workbench runtime, answering the shared workbench layer with fixed
 * perspective, view and runtime ids. It creates its source lookup manager and configuration
 * manager on first request and keeps them for later calls. Launch configuration access, dialog
 * settings and the renderer theme are fetched from other singletons or statics on every call
 * rather than stored here.
 */
package com.sap.jvm.profiling.ui.runtime;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.ui.ProfilingPlugin;
import com.sap.jvm.profiling.ui.actions.ProfilingLaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.filter.ProfilingTypeNamesProviderImpl;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManager;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManagerImpl;
import com.sap.jvm.profiling.ui.views.ConfigurationManagerImpl;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.runtime.ProfilingWorkbenchRuntime;

import org.eclipse.jface.dialogs.IDialogSettings;

public class ProfilingPluginRuntime extends ProfilingWorkbenchRuntime {
	
	
	/**
	 * Stays null until getProfilingConfigurationManager first runs; read and written only inside
	 * that synchronized method.
	 */
	private ConfigurationManagerImpl profilingConfigurationManager;
	
	/*
	 * Singleton
	 */
	private ProfilingPluginRuntime() { };
	/**
	 * Built eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this one object.
	 */
	private static ProfilingPluginRuntime instance = new ProfilingPluginRuntime(); 
	public static ProfilingPluginRuntime getInstance() {
		return instance;
	}
	
	@Override
	public String getProfilingPerspectiveId() {
		return "com.sap.jvm.profiling.ui.perspective.profilingPerspective";
	}

	public String getProfilingConfigurationViewId() {
		return "com.sap.jvm.profiling.ui.ConfigurationView";
	}

	public String getConsoleViewId() {
		return "org.eclipse.ui.console.ConsoleView";
	}

	public String getRuntimeId() {
		return "PLUGIN_RUNTIME_ID";
	}
	
	@Override
	public LaunchConfigurationAccessor getLaunchConfigurationAccessor() {
		return ProfilingLaunchConfigurationAccessor.getInstance();
	}
	
	/**
	 * Builds a new provider over the given sessions on each call; nothing is cached.
	 */
	public ProfilingTypesProvider getTypeNamesProvider(ProfilingSession[] profilingSessions) {
		return new ProfilingTypeNamesProviderImpl(profilingSessions);
	}
	
	private ProfilingSourceLookupManagerImpl sourceLookupManager; 
	@Override
	public ProfilingSourceLookupManager getSourceLookupManager() {
		// The first call creates the manager; later calls return that same instance.
		if(sourceLookupManager == null) {
			sourceLookupManager = new ProfilingSourceLookupManagerImpl();
		}
		return sourceLookupManager;
	}
	
	@Override
	public synchronized ConfigurationManager getProfilingConfigurationManager() {
		if(profilingConfigurationManager == null) {
			profilingConfigurationManager = new ConfigurationManagerImpl(ProfilingPlugin.getDefault().getLaunchManager());
		}
		return profilingConfigurationManager;
	}
	
	/**
	 * Fetched from the plugin default on each call, so no copy is held here.
	 */
	public IDialogSettings getDialogSettings() {
		return ProfilingPlugin.getDefault().getDialogSettings();
	}
	
	public RendererThemeSpec getRenderThemeSpec() {
		return DisplayPreferencesPage.getSpec();
	}
}
