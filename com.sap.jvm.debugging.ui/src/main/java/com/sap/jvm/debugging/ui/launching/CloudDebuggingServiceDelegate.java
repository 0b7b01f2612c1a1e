/*
 * Launches a cloud debugging session, and only in debug mode. It replaces the launch's source
 * locator with a SapJvmSourceLookupDirector and reads the connection attributes from the launch
 * configuration. It then connects to and starts a remote debugging service and registers a
 * CloudDebuggingTarget that shares one lifecycle listener for teardown. If any step throws, the
 * service started so far is disconnected and stopped, the launch is removed, an error dialog is
 * shown on the UI thread, and a CoreException wrapping the cause is thrown.
 */
package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.source.SapJvmSourceLookupDirector;
import com.sap.jvm.util.cloud.ext.HttpClientWrapperApache;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.cloud.CloudServiceFactory;
import com.sap.jvm.util.http.Result;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
* Cloud debugging is launched via a service running in the cloud.
*/
@SuppressWarnings("nls")
public final class CloudDebuggingServiceDelegate extends DebuggingRemoteDelegate {

	/**
	 * See {@link HttpClientWrapperApache}
	 */
	public static boolean useApacheClient = Boolean.parseBoolean(System.getProperty("com.sap.jvm.debugging.impl.cloudhelper.useapacheclient", "true"));

	@Override
	public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch launch, final IProgressMonitor monitor) throws CoreException {
		// Any mode other than debug returns before touching the launch, so nothing is set up or
		// connected.
		if (!mode.equals(ILaunchManager.DEBUG_MODE)) {
			return;
		}

		// The new director takes the path computer and containers from the launch's current
		// locator; the containers are set after initializeDefaults, so the copied ones are the
		// last applied.
		ISourceLookupDirector director = (ISourceLookupDirector) launch.getSourceLocator();
		SapJvmSourceLookupDirector sapJvmSourceLookupDirector = new SapJvmSourceLookupDirector();
		sapJvmSourceLookupDirector.setSourcePathComputer(director.getSourcePathComputer());
		sapJvmSourceLookupDirector.initializeDefaults(configuration);
		sapJvmSourceLookupDirector.setSourceContainers(director.getSourceContainers());
		launch.setSourceLocator(sapJvmSourceLookupDirector);

		final String appName = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.DebugeeUrl", "").trim();
		final String dbdServiceUrl = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.DbdServiceUrl", "").trim();
		final String account = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Account", "").trim();
		final String component = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Component", "").trim();
		final String user = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.User", "").trim();
		// The password stays empty unless the configuration has a password attribute, and a null
		// result from CloudDebuggingTabGroup also becomes empty.
		String password = "";
		if (configuration.getAttributes().containsKey("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Password")) {
			String passwordTmp = CloudDebuggingTabGroup.getPasswordDuringLaunch(configuration);
			password = (passwordTmp != null) ? passwordTmp : "";
		}
		String landscape = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Landscape", "").trim();
		String dbdServiceUrlCalculated = dbdServiceUrl;
		// A non-empty landscape replaces the configured service URL entirely: the landscape is
		// appended to a fixed https "debugging." prefix.
		if (!landscape.equals("")) {
			//calculate dbd url.
			dbdServiceUrlCalculated = "https://debugging."+landscape;
		}
		final String dbdServiceUrlFinal = dbdServiceUrlCalculated;
		// This stays null until start() returns, so the catch block only tears down a service that
		// was actually started.
		CloudService startedService = null;
		try {
			// Missing attributes arrive here as empty strings and are sent as they are.
			Map<String, String> dbdServiceParams = new HashMap<String, String>();
			dbdServiceParams.put("account", account);
			dbdServiceParams.put("app", appName);
			dbdServiceParams.put("component", component);
			final CloudService cloudService;
			//support for proxy, current eclipse proxy settings are considered on new agent connection.
			CloudServiceFactory csf = new CloudServiceFactory();

			// The static flag, taken from a system property that defaults to true, chooses whether
			// the connection goes through an HttpClientWrapperApache. Both branches resolve the
			// proxy from the final URL, and an empty URL makes new URL throw, which lands in the
			// catch block.
			if (useApacheClient) {				
				HttpClientWrapperApache httpclient = new HttpClientWrapperApache(dbdServiceUrlFinal, user, password, Plugin.getDefault().getProxy(new URL(dbdServiceUrlFinal)));
				cloudService = csf.connectDebuggingService(httpclient, dbdServiceParams);
			} else {
				cloudService = csf.connectDebuggingService(dbdServiceUrlFinal, user, password, Plugin.getDefault().getProxy(new URL(dbdServiceUrlFinal)), dbdServiceParams);
			}
			cloudService.start();
			startedService = cloudService;
			
			Map<String, String> headers = new HashMap<String, String>();
			// The frontend announces version 0.2; the server's version comes back in the Result
			// and is handed to the debug target.
			headers.put("Debugging-Frontend-Major-Version", Integer.toString(0));
			headers.put("Debugging-Frontend-Minor-Version", Integer.toString(2));
			Result connect_result = cloudService.connect(headers);

			AbstractSapJvmDebugTarget.LifeCycleListener lifeCycleListener = new AbstractSapJvmDebugTarget.LifeCycleListener() {
				// The same listener is reached through both disconnectProcess callbacks and
				// through setLifeCycleListener. Together with synchronized, this flag makes
				// disconnect and stop run at most once.
				private boolean afterTargetIdClosedHandled = false;

				public void beforeTargetIsClosed() {
				}

				public synchronized void afterTargetIdClosed() {
					if (afterTargetIdClosedHandled) {
						return;
					}
					
					try {
						cloudService.disconnect();
						cloudService.stop();
					} catch (final Exception e) {
						// The error is reported asynchronously on the UI thread. The flag below is
						// still set, so a failed stop is not retried.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								Trace.error("Error stopping Debugging Service!", e); //$NON-NLS-1$
								MessageDialog.openError(Display.getDefault()
										.getActiveShell(), I18n.___2("Error stopping Debugging Service!"), I18n.___2("Unable to stop a Debugging Service. For details please check the error log view."));
							}
						});
					}
					afterTargetIdClosedHandled = true;
				}
			};
			
			// One runnable serves as both callback arguments of the target, and each call funnels
			// into the guarded listener.
			Runnable disconnectProcess = new Runnable() {
				public void run() {
					lifeCycleListener.afterTargetIdClosed();
				}
			};

			// Each session gets a fresh workspace directory.
			File workspace = Plugin.getDefault().createNextSessionWorkspace();

			CloudDebuggingTarget debugTarget = new CloudDebuggingTarget(launch, cloudService,
						disconnectProcess, disconnectProcess, connect_result.getMajorServerVersion(), connect_result.getMinorServerVersion(), workspace);

			debugTarget.initTarget(monitor);
			debugTarget.setLifeCycleListener(lifeCycleListener);
			// If the user cancelled during initialization, the target is neither added to the
			// launch nor announced.
			if (!monitor.isCanceled()) {
				launch.addDebugTarget(debugTarget);
				debugTarget.fireCreationEvent();
				monitor.done();
			}
		} catch (final Exception e) {
			Trace.error("Launch Error!", e); //$NON-NLS-1$
			// Disconnect and stop are tried separately so that a failing disconnect still lets
			// stop run; both errors are only traced.
			if (startedService != null) {
				try {
					startedService.disconnect();
				} catch (final Exception ex) {
					Trace.error("Error stopping Debugging Service!", ex); //$NON-NLS-1$
				}
				try {
					startedService.stop();
				} catch (final Exception ex) {
					Trace.error("Error stopping Debugging Service!", ex); //$NON-NLS-1$
				}
			}
			// Removing the launch keeps a failed session from lingering in the launch manager.
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			
			// syncExec blocks until the dialog code runs, so the CoreException below is thrown
			// only after the message is shown.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String dialogMessage = I18n.___2("Unable to launch a cloud Debugging session. For details please check the \"Error log\" view.");
					String errorMessage = e.getMessage() != null ? e.getMessage() : "";
					// The dialog text is chosen by matching the exception message. A message with
					// both the 403 text and "User is not allowed to" gets the permission text, but
					// if it also contains "errorCode: 406", the later check overrides it.
					if( (errorMessage.contains("Error report HTTP Status 403")) && (errorMessage.contains("User is not allowed to")))
					{
						dialogMessage = I18n.___2("Unable to launch Debugging session : \n   - User is not allowed to debug in this account.\n\nFor details please check the \"Error log\" view.");
					}
					if (errorMessage.contains("errorCode: 406"))
					{
						dialogMessage = I18n.___2("Unable to launch Debugging session : \n   - Seems that more that one application instance is running (which is not supported)."
								+ "For details pleas check the \"Error log\" view.");						
					}
					MessageDialog.openError(Display.getDefault()
							.getActiveShell(), I18n.___2("Launch Error!"), dialogMessage);
				}
			});

			// The original exception is kept as the status cause, so its details reach the error
			// log.
			throw new CoreException(new Status(IStatus.ERROR, "com.sap.jvm.debugging.ui", 0, I18n.___2("Debugging Service Launch Error"), e)); //$NON-NLS-1$
		}
	}

}
