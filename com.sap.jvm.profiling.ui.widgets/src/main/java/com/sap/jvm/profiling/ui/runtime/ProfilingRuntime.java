/*
 * Holds process-wide registrations for the profiling UI. These are a Runtime that supplies ids,
 * stores, directories and providers, an optional extensions object, a persistent preference store
 * and a name-to-URL map of internal cloud landscapes. Every accessor except setPreferenceStore
 * synchronizes on the ProfilingRuntime class. That same class monitor also lets getRuntimeAndWait
 * block until registerRuntime supplies a runtime. The nested ProfilingFilterStoreType enum selects
 * which filter store or history a Runtime returns.
 */
package com.sap.jvm.profiling.ui.runtime;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreHistory;
import com.sap.jvm.profiling.snapshot.filter.ProfilingMethodParameterGroupStore;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManager;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingViewsManagementDataProvider;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.XMLMemento;

/**
 * The ProfilingRuntime class fetches and represents the global profiling runtime. <br/>
 *         Defines all interfaces which are necessary to initialize and use a profiling runtime
 */
public abstract class ProfilingRuntime {

	public static final String RCP_RUNTIME_ID = "RCP_RUNTIME_ID";
	public static final String PLUGIN_RUNTIME_ID = "PLUGIN_RUNTIME_ID";
	public static final String STANDALONE_RUNTIME_ID = "STANDALONE_RUNTIME_ID";

	/**
	 * Registered through registerSAPExtensions; getSAPExtensions returns null until then.
	 */
	public interface SAPExtensions {

		void openTRexWEBSearch(String searchText);

		void initializeDefaultPreferences(IPreferenceStore store);
	}

	public interface Runtime {

		String getRuntimeId();

		String getProfilingPerspectiveId();

		String getProfilingConfigurationViewId();

		String getConsoleViewId();

		ConfigurationManager getProfilingConfigurationManager();

		Locale getLocale();

		IDialogSettings getDialogSettings();

		LaunchConfigurationAccessor getLaunchConfigurationAccessor();

		ProfilingTypesProvider getTypeNamesProvider(ProfilingSession[] sessions);
		
		ProfilingSourceLookupManager getSourceLookupManager();
		
		ProfilingFilterStore<XMLMemento> getFilterStore(ProfilingFilterStoreType storeType);
		
		ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> getFilterHistory(ProfilingFilterStoreType storeType);

		ProfilingMethodParameterGroupStore<XMLMemento> getMethodParameterGroupStore();

		File getTempDirectory();

		File getConfigurationTempDir(Configuration configuration);

		File getWorkspaceDirectory();

		ProfilingViewsManagementDataProvider getViewsManagementDataProvider(IWorkbenchWindow window);

		RendererThemeSpec getRenderThemeSpec();
	}

	/**
	 * The type of a filter store.
	 */
	public enum ProfilingFilterStoreType {

		/**
		 * The I18n calls run once, when the enum class is initialized, and their results are kept
		 * in the fields below for getName and getDescription.
		 */
		CATEGORIZATION(I18n._s("Categorizations"), I18n._s("The data store containing the method and class filters for the filter categorization statistics.")), //
		ALLOCATED_CLASS(I18n._s("Allocation Analysis"), I18n._s("The data store containing the method and class filters for statistics of the allocation analysis.")), //
		INLINING(I18n._s("Inliners"), I18n._s("The data store containing the method and class filters used for inlining features.")), //
		METHOD_PARAMETERS(I18n._s("Method Parameters"), I18n._s("The data store containing the method parameters.")), //
		OTHER(I18n._ss("Name of a filter store for 'other uses'", "Other..."), I18n._s("The data store containing the other method/class filters and also the method parameters."));
		
		private String name;
		private String description;
		
		private ProfilingFilterStoreType(String name, String description) {
			this.name = name;
			this.description = description;
		}
		
		public String getName() {
			return name;
		}
		
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Set through registerRuntime and null until then; getRuntimeAndWait waits on this class while
	 * it stays null.
	 */
	private static Runtime instance = null;
	private static SAPExtensions sapExtensions = null;
	private static IPersistentPreferenceStore store;
	/**
	 * Filled by addInternalCloudLandscape, where a repeated name replaces its earlier URL; only
	 * copies leave the class.
	 */
	private static final Map<String, String> internalCloudLandscapes = new HashMap<String, String>();

	public static synchronized void registerRuntime(Runtime runtime) {
		// With assertions enabled, this fails only when a different non-null runtime replaces a
		// registered one; registering the same runtime again, or null, passes.
		assert instance == null || instance == null || instance == runtime || runtime == null;
		instance = runtime;
		// Wakes every thread blocked in getRuntimeAndWait. Each returns whatever instance holds
		// once it regains the lock, which is null if null was registered.
		ProfilingRuntime.class.notifyAll();
	}

	public static synchronized void registerSAPExtensions(SAPExtensions extensions) {
		sapExtensions = extensions;
	}

	public static synchronized IPersistentPreferenceStore getPreferenceStore() {
		return store;
	}

	public static synchronized Runtime getRuntime() {
		return instance;
	}

	public static synchronized Runtime getRuntimeAndWait() {
		if (instance == null) {
			try {
				// wait releases the class lock, letting registerRuntime enter. The thread waits
				// once and then returns instance as it stands.
				ProfilingRuntime.class.wait();
			} catch (InterruptedException e) {
				// On interruption the warning is traced and the method returns the current value,
				// which may still be null.
				Trace.warn(e.getMessage(), new Object[] { e });
			}
		}
		return instance;
	}

	public static synchronized SAPExtensions getSAPExtensions() {
		return sapExtensions;
	}

	public static synchronized void addInternalCloudLandscape(String name, String url) {
		internalCloudLandscapes.put(name, url);
	}

	public static synchronized Map<String, String> getInternalCloudLandscapes() {
		// A copy is returned, so callers can change it without touching the shared map or holding
		// the lock.
		return new HashMap<String, String>(internalCloudLandscapes);
	}

	public static void setPreferenceStore(IPersistentPreferenceStore storeToSet) {
		store = storeToSet;
	}

}
