/*
 * Acts as the bundle activator and shared instance of the profiling UI. The start method registers
 * the runtime, subscribes to the debug launch manager, sets the default profiling launch
 * perspective, installs the workbench controller and adds a workspace-initialisation hook that
 * seeds a preference. The stop method clears the shared instance and the registered runtime. The
 * constructor sets the static instance that getDefault and log rely on. As a launch listener, the
 * plugin detaches offline profiling targets from launches when they are removed.
 */
package com.sap.jvm.profiling.ui;

import com.sap.jvm.profiling.ui.perspective.ProfilingPerspective;
import com.sap.jvm.profiling.ui.runtime.ProfilingPluginRuntime;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.target.OfflineProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.preferences.ProfilingPreferences;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ProfilingPlugin extends AbstractUIPlugin implements ILaunchListener{

	
	public static final String PLUGIN_ID = "com.sap.jvm.profiling.ui";
	
	public final static int INTERNAL_INFO = 150;
	public final static int INTERNAL_WARNING = 151;
	public final static int INTERNAL_ERROR = 152;
	
	//The shared instance
	private static ProfilingPlugin plugin;
	/**
	 * This field is filled lazily by getLaunchManager. The start method reaches DebugPlugin
	 * directly and never sets it.
	 */
	private ILaunchManager launchManager;
	
	/**
	 * The constructor
	 */
	public ProfilingPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		// This registration runs before super.start, so ProfilingRuntime already has a runtime
		// when the rest of start runs, including the preference hook.
		ProfilingRuntime.registerRuntime(ProfilingPluginRuntime.getInstance());
		super.start(context);
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		//install perspective setting listener
		ProfilingPerspective.setDefaultProfilingLaunchPerspective();
		//install workbench controller
		ProfilingWorkbenchController.registerWorkbenchControler(getWorkbench());
		//install workspace initialisation hook
		ProfilingPreferences.registerWorkspaceInitializationHook(new Runnable() {
			public void run() {
				ProfilingRuntime.getPreferenceStore().putValue("com.sap.jvm.profiling.ui.widgets.switch_to_perspective_when_opened", "PROMPT");
			}
		});
	}

	
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// This is cleared after super.stop, so getDefault returns null from then on.
		plugin = null;
		ProfilingRuntime.registerRuntime(null);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ProfilingPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public ILaunchManager getLaunchManager() {
		// The first call caches the manager from DebugPlugin, and later calls return that same
		// reference.
		if(launchManager == null) {
			launchManager = DebugPlugin.getDefault().getLaunchManager();
		}
		return launchManager;
	}
	
	/**
	 * This logs through the static shared instance rather than through this object, so it depends
	 * on the plugin field being set.
	 */
	public void log(IStatus status) {
		getDefault().getLog().log(status);
	}
	
	/**
	 * Added and changed launches are ignored; only removal is handled.
	 */
	public void launchAdded(ILaunch launch) {}
	public void launchChanged(ILaunch launch) {}
	public void launchRemoved(ILaunch launch) {
		IDebugTarget debugTarget = launch.getDebugTarget();
		// Only OfflineProfilingTarget instances are detached. Any other debug target stays on the
		// removed launch.
		if(debugTarget != null && debugTarget instanceof OfflineProfilingTarget) {
			launch.removeDebugTarget(debugTarget);
		}
	}
	
}
