package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.inspector.filesocket.FileSocketConnection;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.launching.ProfilingLauncher;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.target.OnlineProfilingTarget;
import com.sap.jvm.profiling.ui.views.ConfigurationImpl;
import com.sap.jvm.profiling.ui.views.ConfigurationManagerImpl;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchUtils;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of a local JVM profiling launcher using file sockets as
 * communication channel.<br/>
 * 
 */
public class ProfilingLocalLauncher implements ProfilingLauncher {

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.launching.ProfilingLauncher#modifyLaunchConfiguration(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
     */
	@Override
    public ILaunchConfiguration modifyLaunchConfiguration(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        IProgressMonitor progressMonitor = monitor !=null ? monitor : new NullProgressMonitor();
        // Stores state for the later launchProfiling call, which reads this field. The two calls
        // must run in this order on the same instance, and each new call replaces the previous
        // context.
        context=new LaunchContext(launch, configuration, progressMonitor);
        try {
        	// If the VM check fails, this cancels the monitor. The next step then returns early
        	// and no working copy is set.
        	checkAndAdaptTheConfig(context);
        	createProfilingConfiguration(context);
        	// Null when the VM check failed or the monitor was already cancelled.
        	return context.getModifiedLaunchConfiguration();
		} catch (IOException ioException) {
			Trace.error("I/O error occurred", ioException);
			// Errors are logged, not rethrown; the caller gets null.
			return null;
		} catch (Exception exception) {
			// unexpected internal error
			Trace.error("error occurred", exception);
			return null;
		} finally{
			// Runs on every path, including early returns caused by cancellation.
			progressMonitor.done();
		}
	};

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.launching.ProfilingLauncher#launchProfiling(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void launchProfiling(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		try {
			// Failures are logged, the user is notified and the launch is terminated.
			connectToPrfServer(context);
		} catch (Exception e) {
			Trace.error(e.getMessage(), e);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openWarning(null, "Launch Error!", "Could not start profiling!");
				}
			});
			launch.terminate();
		}
	};
	
	/**
	 * Carries values from modifyLaunchConfiguration to launchProfiling: the server id, the working
	 * copy, the controller and the profiling configuration.
	 */
	private static class LaunchContext {
		ILaunch launch;
		ILaunchConfiguration configuration;
		IProgressMonitor monitor;
		String launchServerId;
		ILaunchConfigurationWorkingCopy workingConfigurationCopy;
		RemoteController remoteController;
		ConfigurationImpl prfConfig;
		
		public LaunchContext(ILaunch launch, ILaunchConfiguration configuration, IProgressMonitor monitor) {
			this.launch=launch;
			this.configuration = configuration;
			this.monitor = monitor;
		}
		
		public void setLaunchServerId(StringBuilder prfLaunchServerId) {
			launchServerId=prfLaunchServerId.toString();
		}

		public String getLaunchServerId() {
			return launchServerId;
		}

		public void setModifiedLaunchConfiguration(ILaunchConfigurationWorkingCopy workingConfigurationCopy) {
			this.workingConfigurationCopy=workingConfigurationCopy;
		}

		public ILaunchConfigurationWorkingCopy getModifiedLaunchConfiguration() {
			return workingConfigurationCopy;
		}

		public void setControllerAndPrfConfig(RemoteController controller, ConfigurationImpl prfConfig) {
			remoteController=controller;
			this.prfConfig=prfConfig;
		}
		
		public RemoteController getController() {
			return remoteController;
		}

		public ConfigurationImpl getProfilingConfiguration() {
			return prfConfig;
		}
	}

	/**
	 * Milliseconds, so 60000 is one minute, passed to FileSocketConnection.testServer.
	 */
	static final int CONNECTION_TRIAL_TIMEOUT = 60000;
	static final int MAX_NUM_CONNECTION_TRIAL = 10;
	private LaunchContext context;
	
	/** Wait up to CONNECTION_TRIAL_TIMEOUT ms for the VM with the given server ID
	 * @param socketIdentifier socket server id of the VM to connect to
	 * @return true if a file socket server with this id is available
	 * @throws IOException
	 */
	private boolean waitForConnection(String socketIdentifier) throws IOException
	{
		// Blocks the calling thread for up to CONNECTION_TRIAL_TIMEOUT ms.
		boolean profilingServer = FileSocketConnection.testServer(socketIdentifier, CONNECTION_TRIAL_TIMEOUT);		
		if (profilingServer == false) {
			Trace.error("There is no local JVM instance with a file socket server "+ socketIdentifier);
		}
		return profilingServer;
	}

	/** Connect the remote controller to the VM with the given server id and register the profiling session
	 * @param ctx connection parameters 
	 * @throws IOException
	 * @throws Exception 
	 */
	private void connectToPrfServer(LaunchContext ctx) throws Exception {
		// A cancelled monitor, for example after a failed VM check, skips connecting entirely and
		// leaves the launch running.
		if (ctx.monitor.isCanceled()) {
			return;
		}

		if (waitForConnection(ctx.getLaunchServerId()) == true){
			// connect to server and create sessions as soon as the VM is started
			ctx.getController().connectSocket(ctx.getLaunchServerId());
			
			// get all necessary managers
			OnlineProfilingSession session = (OnlineProfilingSession) ctx.getController().getProfilingSession();
			try {
				ConfigurationManagerImpl configManager = (ConfigurationManagerImpl) ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
				ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
				// add profiling session and target and start profiling
				ctx.getProfilingConfiguration().setProfilingSession(session);
				configManager.add(ctx.getProfilingConfiguration());
				sessionManager.addingProfilingSession(ctx.getProfilingConfiguration(), session, false);
				// The target is created and set on the configuration between
				// addingProfilingSession and addProfilingSession.
				OnlineProfilingTarget target = new OnlineProfilingTarget(ctx.launch, ctx.getProfilingConfiguration(), session);
				target.setNotDisconnectable();
				ctx.getProfilingConfiguration().setProfilingTarget(target);
				sessionManager.addProfilingSession(ctx.getProfilingConfiguration(), session, false);
				ProfilingLaunchUtils.enableTraces(ctx.getProfilingConfiguration(), ProfilingLaunchDelegateUtils.createLaunchConfiguration(ctx.getModifiedLaunchConfiguration()), null, session.getCapabilities());

			} catch (IOException ex) {
				Trace.error(ex);
				// Only an IOException from this block closes the session; the VM launch itself is
				// not terminated here.
				session.close();
				return;
			}
		} else{
			// The dialog is queued asynchronously, so terminate runs without waiting for the user
			// to close it.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openWarning(null, "Launch Error!", "Could not start profiling!");
				}
			});
			ctx.launch.terminate();
		}
	}
	
	/**
	 * Check the configured VM and add the profiling server arguments and the
	 * profiling server id to the VM arguments of the launch configuration
	 * 
	 * @param ctx
	 *            context for launch modification
	 * @throws CoreException
	 */
	private void checkAndAdaptTheConfig(LaunchContext ctx) throws CoreException {
		if (ctx.monitor.isCanceled()) {
			return;
		}

		SapJvmStartupTester.VMTestInfo vmCheck = ProfilingLaunchDelegateUtils
				.testVmConfigued(ctx.configuration, ctx.launch);
		// A null result or a non-SAP JVM cancels the monitor, which turns every later step into a
		// no-op.
		if ((vmCheck != null) && vmCheck.isSapJvm()) {
			// adapt config
			StringBuilder prfLaunchServerId = new StringBuilder(
					"prfEclipsePuginLaunch_");
			// The id has the form prfEclipsePuginLaunch_<currentTimeMillis>_<n>, where n is
			// 0..99999. Math.random() is below 1, and the cast truncates.
			prfLaunchServerId.append(System.currentTimeMillis());
			prfLaunchServerId.append('_');
			prfLaunchServerId.append((long) (Math.random() * 100000));
			ctx.setLaunchServerId(prfLaunchServerId);

			// Passed as -XX:ProfilingServerTimeout in the VM arguments below.
			final String autosplitTimeout = "999999";
			// The profiling options are appended after any existing VM arguments, so user
			// arguments are kept. A missing attribute counts as "".
			String args = ctx.configuration
					.getAttribute(
							IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
							"")
					+ " -XX:+ProfilingServer -XX:+ProfilingServerSuspendVM -XX:ProfilingServerTimeout="
					+ autosplitTimeout
					+ " -XX:ProfilingServerIdentifier="
					+ prfLaunchServerId;
			// set modified copy as work configuration
			ILaunchConfigurationWorkingCopy workingConfigurationCopy = ctx.configuration
					.getWorkingCopy();
			// Only the working copy changes; the stored configuration is left untouched, and the
			// copy is not saved here.
			workingConfigurationCopy.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, args);
			ctx.setModifiedLaunchConfiguration(workingConfigurationCopy);
		} else {
			ctx.monitor.setCanceled(true);
		}
	}

	/**
	 * Create and initialize ConfigurationImpl object of the profiling
	 * configuration used java launch of the VM
	 * 
	 * @param ctx context of the modified launch.
	 */
	private void createProfilingConfiguration(LaunchContext ctx) throws IOException {
		if (ctx.monitor.isCanceled()) {
			return;
		}
		// Create the main profiling Configuration and the Connection interface
		String subtask = "{0}...";
		// Three units of work are declared for the task.
		ctx.monitor.beginTask(MessageFormat.format(subtask, ctx.getModifiedLaunchConfiguration().getName()), 3);
		ctx.monitor.subTask(I18n._s("Verifying launch attributes..."));
		ConfigurationManagerImpl configManager = (ConfigurationManagerImpl) ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
		// A fresh unique identifier is generated for every launch and is also used as the
		// controller id.
		ConfigurationImpl prfConfig = new ConfigurationImpl(Configuration.generateUniqueIdentifier(), configManager, null, ctx.launch, null);
		LaunchConfigurationWorkspaceLocation location = ProfilingWorkbenchController.getWorkspace().getWorkspaceLocation(prfConfig.getName(), prfConfig.getUniqueIdentifier());
		// getCanonicalPath can throw IOException. modifyLaunchConfiguration logs it and returns
		// null.
		RemoteController controller = ControllerFactory.createRemoteController(location.getPrfFile().getCanonicalPath(), location.getWorkinDirectory().getCanonicalPath(), ProfilingWorkbenchPlugin.getDefault().getTempDirectory());
		controller.setInitHeartBeatInterval(ProfilingRuntime.getPreferenceStore().getLong("com.sap.jvm.profiling.ui.widgets.heartBeatInterval"));
		controller.setId(prfConfig.getUniqueIdentifier());
		prfConfig.setController(controller);
		// The controller is held both by prfConfig and by the context.
		ctx.setControllerAndPrfConfig(controller, prfConfig);
	}
}
