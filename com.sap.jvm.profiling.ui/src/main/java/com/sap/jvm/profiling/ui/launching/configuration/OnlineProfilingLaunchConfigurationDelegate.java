/*
 * Starts an online profiling session against a remote VM, either profiling only or profiling
 * combined with a JDI debug attach. launch reads the stored configuration and picks a path. Each
 * path creates a ConfigurationImpl, builds a RemoteController for its workspace location,
 * connects, registers the configuration and session with the managers, then attaches an
 * OnlineProfilingTarget and enables traces. Cancellation or a failed connect removes the launch
 * again. Each path sets the launchManager field, and setDefaultSourceLocator reads it later, so
 * that method depends on one of the paths having run first.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.ProfilingPlugin;
import com.sap.jvm.profiling.ui.connection.ProfilingAttachConnector;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupDirector;
import com.sap.jvm.profiling.ui.sourcelookup.ProfilingSourceLookupManagerImpl;
import com.sap.jvm.profiling.ui.target.OnlineProfilingTarget;
import com.sap.jvm.profiling.ui.views.ConfigurationImpl;
import com.sap.jvm.profiling.ui.views.ConfigurationManagerImpl;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.launching.AbstractProfilingOnlineLaunchDelegate;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchConfiguration;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchUtils;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jdi.TimeoutException;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The configuration delegate for online profiling.
 */
public class OnlineProfilingLaunchConfigurationDelegate extends AbstractProfilingOnlineLaunchDelegate implements ILaunchConfigurationDelegate {

	/** the launch manager. */
	private ILaunchManager launchManager;

	/** Socket to connect to the server */
	private final SocketAdapter socket;

	/**
	 * Construct a new OnlineProfilingLaunchConfigurationDelegate.
	 */
	public OnlineProfilingLaunchConfigurationDelegate() {
	    // Without a socket, the profiling-only path reads the host name, PID and daemon port from
	    // the launch configuration.
	    this.socket = null;
	}

	/**
	 * A supplied socket forces the profiling-only path and is used for the connection in place of
	 * host, PID and daemon port.
	 */
	public OnlineProfilingLaunchConfigurationDelegate(SocketAdapter socket) {
	    this.socket = socket;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		ProfilingLaunchConfiguration launchConfig = ProfilingLaunchDelegateUtils.createLaunchConfiguration(configuration);
		// withDebugging is true unless the server attribute parses as true. Parsing ignores case
		// after trimming, so an absent value, "" or "false" selects debugging, while " TRUE "
		// selects profiling only.
		String prfServer = launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.server");
		boolean withDebugging = (prfServer == null || prfServer.length() == 0
				|| !Boolean.parseBoolean(prfServer.trim()));
		// The debugging path never reads the socket, so a supplied socket always routes to the
		// profiling-only path.
		if (socket != null) {
	        withDebugging = false;
		}

		// A launch cancelled at this point has created nothing yet, so returning needs no cleanup.
		if (monitor.isCanceled()) {
			return;
		}

		AbstractProfilingConfigurationView.showAndActivateConfigurationView(false);

		if (withDebugging) {
			launchWithDebugging(configuration, launchConfig, launch, monitor);
		} else {
			launchOnlyProfiling(configuration, launchConfig, launch, monitor);
		}
	}

	private void launchOnlyProfiling(ILaunchConfiguration configuration,
			ProfilingLaunchConfiguration launchConfig, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Retrieve connection parameter
		IProgressMonitor tmpMonitor = monitor;
		if (tmpMonitor == null) {
			return;
		}

		String hostName = null;
		int pid = -1;
		int daemonPort = -1;
		// The PID and daemon port are parsed only when there is no socket; an empty or non-numeric
		// value makes Integer.parseInt throw NumberFormatException, which is not caught in this
		// method.
		if (this.socket == null) {
		    hostName = launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.hostName");
		    pid = Integer.parseInt(launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.serverPID"));
		    daemonPort = Integer.parseInt(launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.deamonport"));
		}

		// Create launch configuration
		this.launchManager = ProfilingPlugin.getDefault().getLaunchManager();
		// The cast requires the runtime's manager to be a ConfigurationManagerImpl. The new
		// configuration gets a fresh unique identifier, which later keys the workspace location
		// and becomes the controller's id.
		ConfigurationManagerImpl configManager =
			(ConfigurationManagerImpl) ProfilingRuntime.getRuntime().getProfilingConfigurationManager();

		ConfigurationImpl config =
			new ConfigurationImpl(Configuration.generateUniqueIdentifier(), configManager, null, launch, null);

		((ProfilingSourceLookupManagerImpl) ProfilingRuntime.getRuntime().getSourceLookupManager()).updateCfgWorkingCopy(configuration, config);

		// Connect to remote VM
		RemoteController controller = null;
		try {
			// The workspace location is looked up by configuration name and identifier and
			// supplies the prf file and working directory, both passed as canonical paths.
			LaunchConfigurationWorkspaceLocation location =
				ProfilingWorkbenchController.getWorkspace().getWorkspaceLocation(config.getName(), config.getUniqueIdentifier());

			// Unlike the debugging path's three-argument call, this call also passes the negation
			// of config.isStarted4ActionExecution().
			controller = ControllerFactory.createRemoteController(location.getPrfFile().getCanonicalPath(),
					location.getWorkinDirectory().getCanonicalPath(),
					ProfilingWorkbenchPlugin.getDefault().getTempDirectory(),
					! config.isStarted4ActionExecution());

			controller.setId(config.getUniqueIdentifier());
			// The heartbeat interval comes from the preference store and is set before connecting.
			// The socket overload is used when one was supplied; otherwise the connection is made
			// by PID, host and daemon port.
			controller.setInitHeartBeatInterval(ProfilingRuntime.getPreferenceStore().getLong("com.sap.jvm.profiling.ui.widgets.heartBeatInterval"));
	        if (this.socket != null) {
	            controller.connectSocket(this.socket);
	        } else {
	            controller.connectSocket(pid, hostName, daemonPort);
	        }
		}
		catch (UnsupportedVersionException ex) {
			// Nothing has been registered yet, so removing the launch is the only cleanup after
			// reporting the version problem.
			ProfilingLaunchUtils.reportProtocolVersionException(ex.getVersion(),
					true);
			this.launchManager.removeLaunch(launch);
			return;
		}
		catch (IOException e) {
			Trace.error("IO-Exception when connecting to remote VM.", new Object[] {e});

			// The error dialog is posted with asyncExec because SWT widgets may only be touched on
			// the display thread, and launch can run on another thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),
							I18n._ts(I18n.TextType.XGRP, "Error"),
							I18n._s("Cannot attach to remote VM.")) ;
				}});

			this.launchManager.removeLaunch(launch);
			return;
		}

		// creating profiling session is successful --> set config on view
		OnlineProfilingSession session = null;
		ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
		// This path takes the connection from the controller; the debugging path takes it from the
		// attach connector.
		Connection connection = controller.getConnection();
		session = (OnlineProfilingSession) controller.getProfilingSession();

		// The configuration and session are registered, and the configuration listens on the
		// connection, before the cancellation check below, which is why that branch has to undo
		// the registrations.
		createConfigurationTemplates(launchConfig, config, monitor);
		config.setProfilingSession(session);
		configManager.add(config);
		sessionManager.addingProfilingSession(config, session, false);
		connection.addListener(config);

		try {
			config.setController(controller);

			// KEY_CFG_NAME wins when it is non-empty, otherwise a non-empty appName is used; when
			// both are absent or empty, the display name is left as created.
			if (launchConfig.getStringValue("KEY_CFG_NAME") != null && launchConfig.getStringValue("KEY_CFG_NAME").length() > 0) {
				config.setDisplayName(launchConfig.getStringValue("KEY_CFG_NAME"));

             // just overwrite launch configuration, when there is no new configuration specified
            } else if (launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.appName") != null
                       && launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.appName").length() > 0) {
                config.setDisplayName(launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.appName"));
            }

			// Cancellation undoes the steps in reverse: it removes the configuration, the session
			// and the launch, disconnects every debug target on the launch that allows it, and
			// closes the session.
			if (tmpMonitor.isCanceled()) {
				configManager.removeConfiguration(config);
				sessionManager.removeProfilingSession(config, true);
				this.launchManager.removeLaunch(launch);

				IDebugTarget[] debugTargets = launch.getDebugTargets();
				for (int i = 0; i < debugTargets.length; i++) {
					IDebugTarget target = debugTargets[i];
					if (target.canDisconnect()) {
						target.disconnect();
					}
				}

				session.close();
				return;
			}

			// The default source locator uses launchManager, which was assigned at the start of
			// this path.
			setDefaultSourceLocator(launch, configuration);
			OnlineProfilingTarget target = new OnlineProfilingTarget(launch, config, session);
			config.setProfilingTarget(target);
			// addProfilingSession completes the registration that addingProfilingSession started
			// earlier, now that the profiling target is set.
			sessionManager.addProfilingSession(config, session, false);

			// enableTraces receives a runnable that does nothing when a socket was supplied, and
			// null otherwise; the debugging path passes a hook that resumes the VM instead.
			Runnable postHook = null;
			if (socket != null) {
			    postHook = new Runnable() { public void run() {  } };
			}
			ProfilingLaunchUtils.enableTraces(config, launchConfig, postHook, session.getCapabilities());
		} catch (IOException ex) {
			// After an I/O failure only the session is closed here, and the method returns without
			// calling done on the monitor.
			Trace.error("I/O error occurred", new Object[] {ex});
			session.close();
			return;
		}

		// The monitor is marked done only on the successful path.
		tmpMonitor.done();
	}

	private void launchWithDebugging(ILaunchConfiguration configuration,
			ProfilingLaunchConfiguration launchConfig, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Validate launch configuration
		IProgressMonitor tmpMonitor = validateConfiguration(launchConfig, monitor);
		if (tmpMonitor == null) {
			return;
		}

		// Retrieve connection parameter
		boolean allowTerminate = launchConfig.getBooleanValue("com.sap.jvm.profiling.ui.widgets.allowTerminateVm");
		String hostName = launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.hostName");
		String portValue = launchConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.port");
		// The trimmed port is used both as the connector's port argument and in the VM label.
		portValue = portValue.trim();

		// Create launch configuration
		this.launchManager = ProfilingPlugin.getDefault().getLaunchManager();
		ConfigurationManagerImpl configManager =
			(ConfigurationManagerImpl) ProfilingRuntime.getRuntime().getProfilingConfigurationManager();

		ConfigurationImpl config =
			new ConfigurationImpl(Configuration.generateUniqueIdentifier(), configManager, null, launch, null);

		((ProfilingSourceLookupManagerImpl) ProfilingRuntime.getRuntime().getSourceLookupManager()).updateCfgWorkingCopy(configuration, config);

		// Connect to remote VM
		RemoteController controller = null;
		VirtualMachine vm = null;
		String vmLabel = "";
		ProfilingAttachConnector connector = null;
		try {
			LaunchConfigurationWorkspaceLocation location =
				ProfilingWorkbenchController.getWorkspace().getWorkspaceLocation(config.getName(), config.getUniqueIdentifier());

			controller = ControllerFactory.createRemoteController(location.getPrfFile().getCanonicalPath(),
					location.getWorkinDirectory().getCanonicalPath(),
					ProfilingWorkbenchPlugin.getDefault().getTempDirectory());
			controller.setId(config.getUniqueIdentifier());
			controller.setInitHeartBeatInterval(ProfilingRuntime.getPreferenceStore().getLong("com.sap.jvm.profiling.ui.widgets.heartBeatInterval"));

			// The attach connector wraps the controller. Its default arguments get the host name
			// and port, and setResumeIgnore is called before attaching. The VM is later resumed by
			// resumeVM, either from the enableTraces hook or after an I/O failure.
			connector = new ProfilingAttachConnector(controller);
			Map<String, Connector.Argument> map = connector.defaultArguments();
			Connector.Argument param = map.get("hostname"); //$NON-NLS-1$
			param.setValue(hostName);
			param = map.get("port"); //$NON-NLS-1$
			param.setValue(portValue);

			connector.setResumeIgnore();
			vm = connector.attach(map);
			vmLabel = constructVMLabel(vm, hostName, portValue, configuration);
		}
		catch (UnsupportedVersionException ex) {
			ProfilingLaunchUtils.reportProtocolVersionException(ex.getVersion(),
					true);
			this.launchManager.removeLaunch(launch);
			return;
		}
		catch (IOException e) {
			Trace.error("IO-Exception when connecting to remote VM.", new Object[] {e});

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),
							I18n._ts(I18n.TextType.XGRP, "Error"),
							I18n._s("Cannot attach to remote VM.")) ;
				}});

			this.launchManager.removeLaunch(launch);
			return;
		} catch (IllegalConnectorArgumentsException e) {
			// Illegal connector arguments are only traced and the launch removed; no dialog is
			// shown.
			Trace.error("Illegal connector arguments", new Object[] {e});
			this.launchManager.removeLaunch(launch);
			return;
		}

		// The debug target is added to the launch with no process and with disconnect allowed, so
		// the cancellation branch below can disconnect it.
		JDIDebugModel.newDebugTarget(launch, vm, vmLabel, null, allowTerminate, true);

		// creating profiling session is successful --> set config on view
		OnlineProfilingSession session = null;
		ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
		Connection connection = connector.getProfilingConnection();
		session = (OnlineProfilingSession) controller.getProfilingSession();

		createConfigurationTemplates(launchConfig, config, monitor);
		config.setProfilingSession(session);
		configManager.add(config);
		sessionManager.addingProfilingSession(config, session, false);
		connection.addListener(config);

		try {
			config.setController(controller);

			if (tmpMonitor.isCanceled()) {
				configManager.removeConfiguration(config);
				sessionManager.removeProfilingSession(config, true);
				this.launchManager.removeLaunch(launch);

				IDebugTarget[] debugTargets = launch.getDebugTargets();
				for (int i = 0; i < debugTargets.length; i++) {
					IDebugTarget target = debugTargets[i];
					if (target.canDisconnect()) {
						target.disconnect();
					}
				}

				session.close();
				return;
			}

			setDefaultSourceLocator(launch, configuration);
			OnlineProfilingTarget target = new OnlineProfilingTarget(launch, config, session);
			config.setProfilingTarget(target);
			sessionManager.addProfilingSession(config, session, false);

			// A final copy is needed because the anonymous class may capture only final locals,
			// and connector is assigned more than once.
			final ProfilingAttachConnector tmpConnector = connector;
			// The hook resumes the VM once trace enabling has finished with it.
			ProfilingLaunchUtils.enableTraces(config, launchConfig, new Runnable() {public void run() { tmpConnector.resumeVM(); }}, session.getCapabilities());
		} catch (IOException ex) {
			Trace.error("I/O error occurred", new Object[] {ex});
			// The VM is resumed first so it is not left held, then the same cleanup as on
			// cancellation runs.
			connector.resumeVM();
			configManager.removeConfiguration(config);
			sessionManager.removeProfilingSession(config, true);
			this.launchManager.removeLaunch(launch);

			IDebugTarget[] debugTargets = launch.getDebugTargets();
			for (int i = 0; i < debugTargets.length; i++) {
				IDebugTarget target = debugTargets[i];
				if (target.canDisconnect()) {
					target.disconnect();
				}
			}

			session.close();
			return;
		}

		tmpMonitor.done();
	}

    /**
     * Builds "name[host:port]"; for example VM name "MyVM", host "box" and port "8000" give
     * "MyVM[box:8000]".
     */
    protected String constructVMLabel(VirtualMachine vm, String host, String port, ILaunchConfiguration configuration) {
        String name= null;
        try {
            // A timeout or a disconnect leaves name null, so the label falls back to the launch
            // configuration's name, or to "" when there is no configuration.
            name= vm.name();
        } catch (TimeoutException e) {
        } catch (VMDisconnectedException e) {
        }
        if (name == null) {
            if (configuration == null) {
                name= ""; //$NON-NLS-1$
            } else {
                name= configuration.getName();
            }
        }
        StringBuffer buffer= new StringBuffer(name);
        buffer.append('[');
        buffer.append(host);
        buffer.append(':');
        buffer.append(port);

        buffer.append(']');
        return buffer.toString();
    }

	/**
	 * If no source locator, sets default to use java source path. This method
	 * assumes that the details of the launch configuration are
	 * identical to that of the ILaunch.
	 *
	 * @param launch the launch created/connected/acquired during the launch
	 *      process. The source locator is set on this launch.
	 * @param configuration the configuration being launched. This configuration
	 *      and the launch are assumed to contain an identical set of attributes.
	 * @throws CoreException
	 */
	protected void setDefaultSourceLocator(ILaunch launch, ILaunchConfiguration configuration) throws CoreException {
		// set the default source locator if required
		if (launch.getSourceLocator() == null) {
		    // The director uses the JDT Java source path computer obtained from launchManager, so
		    // launchManager must already be set by a launch path; it is installed only when the
		    // launch has no locator yet.
		    ISourceLookupDirector sourceLocator = new ProfilingSourceLookupDirector();
			sourceLocator.setSourcePathComputer(this.launchManager.getSourcePathComputer("org.eclipse.jdt.launching.sourceLookup.javaSourcePathComputer")); //$NON-NLS-1$
			sourceLocator.initializeDefaults(configuration);
			launch.setSourceLocator((ISourceLocator) sourceLocator);
		}
	}
}
