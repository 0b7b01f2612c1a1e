/*
 * Supplies the product's own services that the profiling UI asks the registered runtime for: view
 * and perspective ids, the single in-memory configuration manager, the launch accessor, type
 * search, dialog settings and the display theme. A single instance exists; ProfilingApplication
 * registers it before the workbench starts and unregisters it afterwards. Services the product
 * lacks are answered with null or with empty results.
 */
package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManager;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.filter.AbstractProfilingTypeNamesProvider;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.runtime.ProfilingWorkbenchRuntime;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractConfigurationManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * The profiling runtime of the standalone product (RCP_RUNTIME_ID). It has no launch manager, no
 * Java projects and no debugger: its configurations live in memory, types are looked up in the
 * profiling sessions only, and there is no source lookup.
 */
public class ProfilingRCPRuntime extends ProfilingWorkbenchRuntime {

	private static final ProfilingRCPRuntime instance = new ProfilingRCPRuntime();

	/**
	 * One manager for the life of the runtime; OfflineLaunch and OnlineLaunch cast it to
	 * AbstractConfigurationManager and add their configurations to it, so it holds every
	 * configuration of the product.
	 */
	private final AbstractConfigurationManager configurationManager = new AbstractConfigurationManager();

	private ProfilingRCPRuntime() {
	}

	public static ProfilingRCPRuntime getInstance() {
		return instance;
	}

	public String getRuntimeId() {
		return ProfilingRuntime.RCP_RUNTIME_ID;
	}

	public String getProfilingPerspectiveId() {
		return "com.sap.jvm.profiling.ui.perspective.profilingPerspective";
	}

	public String getProfilingConfigurationViewId() {
		return "com.sap.jvm.profiling.ui.ConfigurationView";
	}

	/**
	 * The product has no console view.
	 */
	public String getConsoleViewId() {
		return null;
	}

	public ConfigurationManager getProfilingConfigurationManager() {
		return configurationManager;
	}

	public IDialogSettings getDialogSettings() {
		// Dialog settings are taken from the workbench plugin, so they are stored with that
		// plugin's settings.
		return ProfilingWorkbenchPlugin.getDefault().getDialogSettings();
	}

	public LaunchConfigurationAccessor getLaunchConfigurationAccessor() {
		return ProfilingRCPLaunchConfigurationAccessor.getInstance();
	}

	/**
	 * Types, methods and class loaders come from the given sessions; there is no type dictionary
	 * that would add the methods of array types.
	 */
	public ProfilingTypesProvider getTypeNamesProvider(ProfilingSession[] sessions) {
		// An anonymous subclass that only changes provideArrayMethods to report nothing; the other
		// searches keep the base class behaviour over the given sessions.
		return new AbstractProfilingTypeNamesProvider(sessions) {
			@Override
			public void provideArrayMethods(String pattern, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
				// none
			}
		};
	}

	/**
	 * No source lookup: the product has no Java projects to look in.
	 */
	public ProfilingSourceLookupManager getSourceLookupManager() {
		// Null, so every caller must check for it before looking up sources.
		return null;
	}

	public RendererThemeSpec getRenderThemeSpec() {
		// The renderer theme follows what the display preference page holds.
		return DisplayPreferencesPage.getSpec();
	}
}
