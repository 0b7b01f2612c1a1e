/*
 * Starts an offline profiling launch. It adapts the Eclipse launch configuration to the profiler's
 * configuration interface, supplies a contributor that builds the profiling target and
 * configuration model when asked, and passes both to the inherited launch method. If the progress
 * monitor was cancelled during that call, the launch is removed from the launch manager
 * afterwards.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.ui.ProfilingPlugin;
import com.sap.jvm.profiling.ui.actions.ProfilingLaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManagerImpl;
import com.sap.jvm.profiling.ui.target.OfflineProfilingTarget;
import com.sap.jvm.profiling.ui.views.ConfigurationImpl;
import com.sap.jvm.profiling.ui.views.ConfigurationManagerImpl;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.launching.AbstractProfilingOfflineLaunchDelegate;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchConfiguration;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchContributor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class OfflineProfilingLaunchConfigurationDelegate extends AbstractProfilingOfflineLaunchDelegate
	implements ILaunchConfigurationDelegate {

	@Override
	public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch launch, IProgressMonitor monitor)
		throws CoreException {

		// Reads attributes on demand. A missing string gives "" while a CoreException gives null;
		// booleans fall back to false in both cases.
		ProfilingLaunchConfiguration launchConfig = new ProfilingLaunchConfiguration() {
			
			@Override
			public String getName() {
				// The name comes from the profiling accessor rather than configuration.getName().
				return ProfilingLaunchConfigurationAccessor.getProfilingConfigurationName(configuration);
			}
			
			@Override
			public String getStringValue(String key) {
				try {
					return configuration.getAttribute(key, "");
				} catch (CoreException e) {
					return null;
				}
			}
			
			@Override
			public boolean getBooleanValue(String key) {
				try {
					return configuration.getAttribute(key, false);
				} catch (CoreException e) {
					return false;
				}
			}
		};
		
		ProfilingLaunchContributor contributor = new ProfilingLaunchContributor() {

			@Override
			public void monitorInitialized() {
				AbstractProfilingConfigurationView.showAndActivateConfigurationView(false);
				
			}

			@Override
			public Configuration createProfilingConfiguration(String configId, OfflineProfilingSession session,
					ProfilingReader reader, Controller controller, IProgressMonitor monitor) {
				// The casts require the runtime's configuration and source lookup managers to be
				// these implementation classes. The target is built first, the configuration is
				// built around it and registered, the source lookup working copy is updated, and
				// only then is the target linked back to the configuration.
				ConfigurationManagerImpl confManager = (ConfigurationManagerImpl) ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
				OfflineProfilingTarget target = new OfflineProfilingTarget(launch, session, reader, controller.getModelController());
				ConfigurationImpl conf = new ConfigurationImpl(configId, confManager, target, launch, session);
				conf.setController(controller);
				confManager.add(conf);
				((ProfilingSourceLookupManagerImpl) ProfilingRuntime.getRuntime().getSourceLookupManager()).
						updateCfgWorkingCopy(configuration, conf);
				target.setConfiguration(conf);
				return conf;
			}
			
		};
		
		launch(launchConfig, contributor, monitor);
		
		// clean up if user cancelled monitor
		if (monitor.isCanceled()) {
			// Runs only after the inherited launch has returned, so the launch is registered at
			// that point and can be removed.
			ILaunchManager launchManager = ProfilingPlugin.getDefault().getLaunchManager();
			launchManager.removeLaunch(launch);
		}
		
	}
	
}
