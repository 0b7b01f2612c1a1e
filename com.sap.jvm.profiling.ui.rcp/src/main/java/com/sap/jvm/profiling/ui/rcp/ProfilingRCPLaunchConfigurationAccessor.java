/*
 * Answers the profiling UI's launch requests in the standalone product, where only two kinds of
 * launch exist. launchOffline and restoreBackup open a profiling file through an OfflineLaunch,
 * and launchTemporaryCfg attaches to a running VM's profiling server through an OnlineLaunch; each
 * runs in its own background Job, off the UI thread. The nested launches build the configuration,
 * target and session objects and register them with the runtime's configuration manager and, for
 * online sessions, with the session manager. Requests that need stored launch configurations or a
 * debugger show an information dialog instead, and the configuration queries answer as if none
 * exist.
 */
package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.ConnectionListener;
import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.launching.AbstractProfilingOfflineLaunchDelegate;
import com.sap.jvm.profiling.ui.workbench.launching.AbstractProfilingOnlineLaunchDelegate;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchConfiguration;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchContributor;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchUtils;
import com.sap.jvm.profiling.ui.workbench.target.AbstractProfilingOfflineTarget;
import com.sap.jvm.profiling.ui.workbench.target.AbstractProfilingOnlineTarget;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractConfigurationManager;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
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
 * offline launch delegate, and running VMs are profiled online through their profiling server (the
 * VM Explorer's Profile action), each in a background job. The product has no launch configurations
 * and no debugger: there are no stored configurations, and launching a JVM for profiling, or
 * profiling it through its debugging port, is reported as not available.
 */
public class ProfilingRCPLaunchConfigurationAccessor extends LaunchConfigurationAccessor {

	/**
	 * One shared instance, created when the class loads; ProfilingRCPRuntime hands it out as the
	 * runtime's launch accessor.
	 */
	private static final ProfilingRCPLaunchConfigurationAccessor instance = new ProfilingRCPLaunchConfigurationAccessor();

	public static ProfilingRCPLaunchConfigurationAccessor getInstance() {
		return instance;
	}

	public void launchOffline(String file) {
		File resource = new File(file);
		// The configuration is named after the file alone, so /tmp/app.prf gives app.prf, and the
		// null restore id makes it a new configuration.
		launchOffline(resource.getName(), resource, null);
	}

	public void restoreBackup(LaunchConfigurationWorkspaceLocation location) {
		// Reopens a saved workspace configuration under its stored name; passing its id makes
		// OfflineLaunch report the workspace-configuration flag as true and the id under the id
		// key.
		launchOffline(location.getConfigurationName(), location.getPrfFile(), location.getConfigurationId());
	}

	/**
	 * @param restoreId the workspace configuration to restore, or null for a new one
	 */
	private void launchOffline(String name, File file, String restoreId) {
		// The launch object is built on the calling thread; only the reading of the file runs
		// inside the job.
		final OfflineLaunch launch = new OfflineLaunch(name, file.getAbsolutePath(), restoreId);
		Job job = new Job(I18n._s("Profiling File Analysis")) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				launch.launch(monitor);
				// The job always reports OK; whatever happens during the launch is not turned into
				// a job status here.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// Called right after scheduling, without waiting for the job, so listeners learn of the
		// launch before the file has been read.
		notifyLaunched(file.getAbsolutePath());
	}

	public void createNewConfiguration(String configName, Map<String, String> data) {
		notAvailable();
	}

	public void launchTemporaryCfg(String configName, Map<String, String> data) {
		// Only launches that go through the profiling server can run here; Boolean.parseBoolean
		// gives false for a missing value, so such a request also gets the not-available dialog.
		if (!Boolean.parseBoolean(data.get("com.sap.jvm.profiling.ui.widgets.server"))) {
			notAvailable();
			return;
		}
		// The map is kept as passed, not copied, so the caller must leave it unchanged until the
		// job has finished reading it.
		final OnlineLaunch launch = new OnlineLaunch(configName, data);
		Job job = new Job(I18n._s("Profiling Application")) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				launch.launch(monitor);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void launch(String configName, String host, int port) {
		notAvailable();
	}

	public void openLaunchDialog(Shell parent) {
		notAvailable();
	}

	private void notAvailable() {
		// asyncExec lets this be called from any thread; the caller returns before the dialog
		// appears, and the dialog has no parent shell.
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
		// Any proposal is accepted unchanged, since there are no stored names it could clash with.
		return proposal;
	}

	/**
	 * With no stored configurations, no numbered name variant is offered.
	 */
	public String getAvailableConfigName(String name, int number) {
		return null;
	}

	public boolean isConfigNameAvailable(String name) {
		// No name counts as available, so a request to store under any name is never offered.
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

		/**
		 * The name is shown for the configuration, file is the absolute path of the profiling
		 * file, and restoreId is the workspace configuration to reopen or null for a new one.
		 */
		private final String name;
		private final String file;
		private final String restoreId;

		OfflineLaunch(String name, String file, String restoreId) {
			this.name = name;
			this.file = file;
			this.restoreId = restoreId;
		}

		void launch(IProgressMonitor monitor) {
			// Passes itself twice: as the settings the delegate reads and as the contributor that
			// builds the configuration once the file is loaded.
			launch(this, this, monitor);
		}

		public String getName() {
			return name;
		}

		/**
		 * Answers the keys the offline delegate reads: the file path always, and the configuration
		 * id only when restoring; every other key, and the id key without a restore, gives an
		 * empty string rather than null.
		 */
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
			// True only for the workspace-configuration flag and only when a restore id was given,
			// so restoreBackup sets it and launchOffline(String) does not.
			return key.equals("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg") && restoreId != null;
		}

		public void monitorInitialized() {
			AbstractProfilingConfigurationView.showAndActivateConfigurationView(false);
		}

		/**
		 * Called back during the launch with the configuration id, session, reader and controller.
		 * Builds the target and the configuration, links them both ways and registers the
		 * configuration with the runtime's manager before returning it.
		 */
		public Configuration createProfilingConfiguration(String id, OfflineProfilingSession session, ProfilingReader reader,
				Controller controller, IProgressMonitor monitor) {
			// The cast relies on the runtime's manager being an AbstractConfigurationManager,
			// which ProfilingRCPRuntime provides.
			AbstractConfigurationManager manager = (AbstractConfigurationManager) ProfilingRuntime.getRuntime()
					.getProfilingConfigurationManager();
			OfflineTarget target = new OfflineTarget(id, file, session, reader, controller.getModelController());
			OfflineConfiguration configuration = new OfflineConfiguration(name, id, manager, target, session);
			configuration.setController(controller);
			manager.add(configuration);
			// The configuration was built holding the target; this makes the target point back to
			// its configuration.
			target.setConfiguration(configuration);
			return configuration;
		}
	}

	/**
	 * One online launch: a session with the profiling server of a VM (by its pid, and the host and
	 * daemon port of a remote one), with the traces chosen for it; as the IDE's online launch does
	 * without a debugger.
	 */
	private static class OnlineLaunch extends AbstractProfilingOnlineLaunchDelegate implements ProfilingLaunchConfiguration {

		/**
		 * data holds the settings of the temporary configuration as text values; keys missing from
		 * it read as an empty string or false.
		 */
		private final String name;
		private final Map<String, String> data;

		OnlineLaunch(String name, Map<String, String> data) {
			this.name = name;
			this.data = data;
		}

		void launch(IProgressMonitor monitor) {
			// The configuration view is shown before any connection attempt, so it appears even if
			// attaching fails.
			AbstractProfilingConfigurationView.showAndActivateConfigurationView(false);
			AbstractConfigurationManager manager = (AbstractConfigurationManager) ProfilingRuntime.getRuntime()
					.getProfilingConfigurationManager();
			// The configuration is made before connecting because its name and unique id select
			// the workspace location whose profiling file and working directory the controller
			// uses.
			OnlineConfiguration config = new OnlineConfiguration(name, manager,
					getBooleanValue("com.sap.jvm.profiling.ui.widgets.started4ActionExecution"));
			RemoteController controller;
			try {
				LaunchConfigurationWorkspaceLocation location = ProfilingWorkbenchController.getWorkspace()
						.getWorkspaceLocation(config.getName(), config.getUniqueIdentifier());
				controller = ControllerFactory.createRemoteController(location.getPrfFile().getCanonicalPath(),
						location.getWorkinDirectory().getCanonicalPath(), ProfilingWorkbenchPlugin.getDefault().getTempDirectory(),
						!config.isStarted4ActionExecution());
				// The controller takes the configuration's unique id, so both carry the same id.
				controller.setId(config.getUniqueIdentifier());
				controller.setInitHeartBeatInterval(ProfilingRuntime.getPreferenceStore().getLong("com.sap.jvm.profiling.ui.widgets.heartBeatInterval"));
				// The pid and daemon port must be present in data as decimal numbers, because
				// Integer.parseInt throws for an empty or non-numeric string.
				controller.connectSocket(Integer.parseInt(getStringValue("com.sap.jvm.profiling.ui.widgets.serverPID")),
						getStringValue("com.sap.jvm.profiling.ui.widgets.hostName"),
						Integer.parseInt(getStringValue("com.sap.jvm.profiling.ui.widgets.deamonport")));
			} catch (UnsupportedVersionException ex) {
				// An unsupported protocol version is reported through ProfilingLaunchUtils, and
				// the launch ends before anything has been registered.
				ProfilingLaunchUtils.reportProtocolVersionException(ex.getVersion(), true);
				return;
			} catch (IOException e) {
				// Other I/O failures while connecting are traced and shown as an error dialog on
				// the UI thread, since the job runs off it; nothing has been registered at this
				// point either.
				Trace.error("IO-Exception when connecting to remote VM.", new Object[] { e });
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), I18n._ts(I18n.TextType.XGRP, "Error"),
								I18n._s("Cannot attach to remote VM."));
					}
				});
				return;
			}
			OnlineProfilingSession session = (OnlineProfilingSession) controller.getProfilingSession();
			ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
			// Templates are made while the configuration is not yet registered; the session is
			// attached next, before the manager and the session manager see the configuration.
			createConfigurationTemplates(this, config, monitor);
			config.setProfilingSession(session);
			manager.add(config);
			// The session manager is told twice: addingProfilingSession here, before the
			// controller and target are set, and addProfilingSession once the target is in place.
			sessionManager.addingProfilingSession(config, session, false);
			// The configuration listens to the connection, so its closing callback can destroy the
			// target when the connection goes.
			controller.getConnection().addListener(config);
			config.setController(controller);
			String appName = getStringValue("com.sap.jvm.profiling.ui.widgets.appName");
			// An empty appName keeps the configuration's own name as its display name.
			if (appName.length() > 0) {
				config.setDisplayName(appName);
			}
			// The target gets the same id and name as the configuration, and the two are linked
			// both ways.
			OnlineTarget target = new OnlineTarget(config.getUniqueIdentifier(), config.getName(), session);
			target.setConfiguration(config);
			config.setProfilingTarget(target);
			sessionManager.addProfilingSession(config, session, false);
			try {
				// Traces are enabled last, against the session's capabilities; on an I/O error the
				// session is closed, while the configuration stays registered with both managers.
				ProfilingLaunchUtils.enableTraces(config, this, null, session.getCapabilities());
			} catch (IOException ex) {
				Trace.error("I/O error occurred", new Object[] { ex });
				session.close();
			}
		}

		public String getName() {
			return name;
		}

		public String getStringValue(String key) {
			String value = data.get(key);
			// Missing keys read as an empty string, never null, which the appName length check
			// relies on.
			return value != null ? value : "";
		}

		public boolean getBooleanValue(String key) {
			// true only for the text true, in any letter case; a missing key gives false.
			return Boolean.parseBoolean(data.get(key));
		}
	}

	/**
	 * Configuration of an online session. It is created without target and session, which
	 * OnlineLaunch fills in afterwards through the package-level setters once the connection
	 * exists. As a connection listener it destroys the target when the connection is closing.
	 */
	private static class OnlineConfiguration extends Configuration implements ConnectionListener {

		/**
		 * Set once at construction; OnlineLaunch also uses its negation as the last argument when
		 * creating the remote controller.
		 */
		private final boolean started4ActionExecution;

		OnlineConfiguration(String name, ConfigurationManager manager, boolean started4ActionExecution) {
			super(name, manager, null, null);
			this.started4ActionExecution = started4ActionExecution;
		}

		void setProfilingTarget(ProfilingTarget target) {
			this.target = target;
		}

		void setProfilingSession(OnlineProfilingSession session) {
			this.session = session;
		}

		public Type getType() {
			return Type.ONLINE;
		}

		public boolean isStarted4ActionExecution() {
			return started4ActionExecution;
		}

		public String getTypeDescription() {
			return I18n._s("Profiling Application");
		}

		public void closing() {
			// The target can still be null if the connection closes before OnlineLaunch has set
			// it.
			if (target != null) {
				target.destroy();
			}
		}

		public void closed() {
		}
	}

	/**
	 * The target of an online session: the VM's profiling server, which the product only connects
	 * to and disconnects from (no debugger to suspend, resume or terminate the VM).
	 */
	private static class OnlineTarget extends AbstractProfilingOnlineTarget {

		private final String id;
		private final String name;
		/**
		 * Becomes true on the first disconnect or terminate and stays true.
		 */
		private boolean terminated;

		OnlineTarget(String id, String name, OnlineProfilingSession session) {
			super(session);
			this.id = id;
			this.name = name;
		}

		public String getTargetName() {
			return name;
		}

		public String getUniqueIdentifier() {
			return id;
		}

		/**
		 * The product cannot terminate, suspend or resume a VM, so these checks answer false and
		 * resumeTarget and suspendTarget do nothing.
		 */
		public boolean canTerminate() {
			return false;
		}

		public boolean canSuspend() {
			return false;
		}

		public boolean canResume() {
			return false;
		}

		public boolean canDisconnect() {
			return !isDisconnected();
		}

		public boolean isTerminated() {
			return terminated;
		}

		public boolean isDisconnected() {
			// Disconnected when there is no session, no connection, or a connection that is no
			// longer open; canDisconnect is the opposite of this.
			return session == null || session.getConnection() == null || !session.getConnection().isOpen();
		}

		public boolean isSuspended() {
			return false;
		}

		public void applyActionsAndWait(ActionSet actionSet, boolean enableAlertOnError) {
			// Hands the actions to applyActions; this class adds no waiting of its own.
			applyActions(actionSet, enableAlertOnError);
		}

		/**
		 * synchronized so that concurrent disconnect or terminate requests run destroy one at a
		 * time; terminateTarget takes the same path.
		 */
		public synchronized void disconnectTarget() {
			terminated = true;
			destroy();
		}

		public void terminateTarget() {
			disconnectTarget();
		}

		public void resumeTarget() {
		}

		public void suspendTarget() {
		}

		protected boolean closeReaderConnectionOnDestroy() {
			// False keeps the reader connection open when the target is destroyed.
			return false;
		}
	}

	/**
	 * Configuration of a file analysis, built complete with id, target and session; it is never
	 * started for action execution.
	 */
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

	/**
	 * Target of a file analysis, identified by the configuration id; getFileName gives the
	 * analysed file's absolute path.
	 */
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
