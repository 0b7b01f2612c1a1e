package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.launching.AbstractProfilingOfflineLaunchDelegate;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchConfiguration;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchContributor;
import com.sap.jvm.profiling.ui.workbench.target.AbstractProfilingOfflineTarget;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractConfigurationManager;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Launches of the standalone product. Profiling files are analysed offline, through the workbench's
 * offline launch delegate, in a background job. The product has no launch configurations and no
 * debugger: there are no stored configurations, and launching a JVM for profiling is reported as
 * not available.
 */
public class ProfilingRCPLaunchConfigurationAccessor extends LaunchConfigurationAccessor {

	private static final ProfilingRCPLaunchConfigurationAccessor instance = new ProfilingRCPLaunchConfigurationAccessor();

	public static ProfilingRCPLaunchConfigurationAccessor getInstance() {
		return instance;
	}

	public void launchOffline(String file) {
		File resource = new File(file);
		launchOffline(resource.getName(), resource, null);
	}

	public void restoreBackup(LaunchConfigurationWorkspaceLocation location) {
		launchOffline(location.getConfigurationName(), location.getPrfFile(), location.getConfigurationId());
	}

	/**
	 * @param restoreId the workspace configuration to restore, or null for a new one
	 */
	private void launchOffline(String name, File file, String restoreId) {
		final OfflineLaunch launch = new OfflineLaunch(name, file.getAbsolutePath(), restoreId);
		Job job = new Job(I18n._s("Profiling File Analysis")) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				launch.launch(monitor);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		notifyLaunched(file.getAbsolutePath());
	}

	public void createNewConfiguration(String configName, Map<String, String> data) {
		notAvailable();
	}

	public void launchTemporaryCfg(String configName, Map<String, String> data) {
		notAvailable();
	}

	public void launch(String configName, String host, int port) {
		notAvailable();
	}

	public void openLaunchDialog(Shell parent) {
		notAvailable();
	}

	private void notAvailable() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(null, I18n._s("Profiling"),
						I18n._s("Launching and profiling a JVM is not available in this product."));
			}
		});
	}

	public String[] getAvailableConfigurations() {
		return new String[0];
	}

	public String proposeNewConfigName(String proposal) {
		return proposal;
	}

	public String getAvailableConfigName(String name, int number) {
		return null;
	}

	public boolean isConfigNameAvailable(String name) {
		return false;
	}

	public String getConfigurationData(String configName, String key) {
		return null;
	}

	public void modifyConfigurationData(String configName, String key, String value) {
		// there are no stored configurations
	}

	public boolean isDebuggingSupported() {
		return false;
	}

	public boolean isSapjvmDebuggingSupported() {
		return false;
	}

	/**
	 * One offline launch: its settings, and the configuration it contributes for the loaded file.
	 */
	private static class OfflineLaunch extends AbstractProfilingOfflineLaunchDelegate implements ProfilingLaunchConfiguration,
			ProfilingLaunchContributor {

		private final String name;
		private final String file;
		private final String restoreId;

		OfflineLaunch(String name, String file, String restoreId) {
			this.name = name;
			this.file = file;
			this.restoreId = restoreId;
		}

		void launch(IProgressMonitor monitor) {
			launch(this, this, monitor);
		}

		public String getName() {
			return name;
		}

		public String getStringValue(String key) {
			if (key.equals("com.sap.jvm.profiling.ui.widgets.profFilePath")) {
				return file;
			}
			if (key.equals("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfgID") && restoreId != null) {
				return restoreId;
			}
			return "";
		}

		public boolean getBooleanValue(String key) {
			return key.equals("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg") && restoreId != null;
		}

		public void monitorInitialized() {
			AbstractProfilingConfigurationView.showAndActivateConfigurationView(false);
		}

		public Configuration createProfilingConfiguration(String id, OfflineProfilingSession session, ProfilingReader reader,
				Controller controller, IProgressMonitor monitor) {
			AbstractConfigurationManager manager = (AbstractConfigurationManager) ProfilingRuntime.getRuntime()
					.getProfilingConfigurationManager();
			OfflineTarget target = new OfflineTarget(id, file, session, reader, controller.getModelController());
			OfflineConfiguration configuration = new OfflineConfiguration(name, id, manager, target, session);
			configuration.setController(controller);
			manager.add(configuration);
			target.setConfiguration(configuration);
			return configuration;
		}
	}

	private static class OfflineConfiguration extends Configuration {

		OfflineConfiguration(String name, String id, ConfigurationManager manager, ProfilingTarget target,
				OfflineProfilingSession session) {
			super(name, id, manager, target, session);
		}

		public Type getType() {
			return Type.OFFLINE;
		}

		public boolean isStarted4ActionExecution() {
			return false;
		}

		public String getTypeDescription() {
			return I18n._s("Profiling File Analysis");
		}
	}

	private static class OfflineTarget extends AbstractProfilingOfflineTarget {

		private final String id;
		private final String file;

		OfflineTarget(String id, String file, OfflineProfilingSession session, ProfilingReader reader, ModelController model) {
			super(session, reader, model);
			this.id = id;
			this.file = file;
		}

		public String getUniqueIdentifier() {
			return id;
		}

		protected String getFileName() {
			return file;
		}
	}
}
