/*
 * Launches a profiling session against a cloud-hosted application, and acts only in profile mode.
 * It reads the profilee, service URL, account, component, user and password from the launch
 * configuration, then starts and connects a profiling cloud service. It wraps an HTTP poller over
 * that service in a socket adapter and passes it to OnlineProfilingLaunchConfigurationDelegate,
 * which performs the actual launch. The proxy provider is created lazily and kept in a field
 * across launches. On failure the launch is removed, any started service is disconnected and
 * stopped, and a CoreException is raised.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.cloud.eclipse.CloudServiceFactoryEx;
import com.sap.jvm.util.http.HttpPoller;
import com.sap.jvm.util.http.HttpPollerFactory;
import com.sap.jvm.util.http.PrefixedInputStream;
import com.sap.jvm.util.http.ProxyProvider;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

final public class CloudProfilingDelegate implements ILaunchConfigurationDelegate {
    /**
     * Created on the first launch and reused by later launches of this delegate instance; it stays
     * null if the plugin cannot create one, so the next launch tries again.
     */
    private ProxyProvider connectionProvider;

    /**
     * Bytes handed to PrefixedInputStream together with the poller's input stream; every socket
     * built here shares this one array.
     */
    private static final byte[] profilingServerVersion = new byte[] { 0, 1, 0, 0 };
    public CloudProfilingDelegate() {
        super();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#
     * launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String,
     *  org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        // For any other mode the method returns without doing anything and leaves the launch
        // untouched.
        if (mode.equals(ILaunchManager.PROFILE_MODE)) {
            String application =
                configuration.getAttribute(
                        "com.sap.jvm.profiling.ui.launching.Cloud.Profiling.ProfileeUrl", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            String serviceUrlCandidate =
                configuration.getAttribute(
                        "com.sap.jvm.profiling.ui.launching.PrfServiceUrl", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            if (serviceUrlCandidate.equals("")) { //$NON-NLS-1$
                serviceUrlCandidate =
                    "https://profiling." + //$NON-NLS-1$
                    configuration.getAttribute(
                            "com.sap.jvm.profiling.ui.launching.Cloud.Profiling.Landscape", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            }
            final String serviceUrl = serviceUrlCandidate;
            String account =
                configuration.getAttribute(
                        "com.sap.jvm.profiling.ui.launching.Cloud.Profiling.Account", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            String component = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Profiling.Component", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            String user = configuration.getAttribute("com.sap.jvm.profiling.ui.launching.Cloud.Profiling.User", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            String pwd = ""; //$NON-NLS-1$
            // The password is looked up only when this attribute key is present, and a null result
            // is turned into an empty string below so the factory never receives null.
            if (configuration.getAttributes().containsKey("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Password")) { //$NON-NLS-1$
               pwd = CloudProfilingTabGroup.getPasswordDuringLaunch(configuration);
            }
            String password = (pwd != null) ? pwd : ""; //$NON-NLS-1$
            
			// If the plugin yields no provider, the launch is removed and asyncExec queues the
			// error dialog on the UI thread while this method returns at once.
			if (connectionProvider == null) {
				connectionProvider =  ProfilingWorkbenchPlugin.getDefault().createProxyProvider();
				if(connectionProvider == null){
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
								MessageDialog.openError(Display.getDefault().getActiveShell(),  I18n._s("Launch Error!"),  I18n._s("Proxy Provider not found.")); //$NON-NLS-1$ //$NON-NLS-2$		
						}
					});

					return;
				}
			}

            // Set only after start() succeeds, so the catch block cleans up only a service that
            // was actually started, including when connect() fails.
            CloudService startedService = null;
            try {
                final CloudService cloudService = CloudServiceFactoryEx.createProfilingService(
                        serviceUrl, user, password,
                        connectionProvider.getProxy(new URL(serviceUrl)), 
                        account, application, component);
                
                cloudService.start();
                startedService = cloudService;
                cloudService.connect();
                
                // Without a poller factory there is no tunnel, so the launch is removed and an
                // error dialog is shown without throwing.
                final HttpPollerFactory pollerFactory = ProfilingWorkbenchPlugin.getDefault().createHttpPollerFactory();
                if (pollerFactory != null) {
                    final HttpPoller poller = pollerFactory.create(cloudService);
                    SocketAdapter socket = new SocketAdapter() {
                        // The wrapped input stream is built once when the adapter is created, so
                        // every getInputStream call returns the same stream.
                        private final InputStream is = new PrefixedInputStream(poller.getInputStream(), profilingServerVersion);

                        @Override
                        public OutputStream getOutputStream() throws IOException {
                            return poller.getOutputStream();
                        }

                        @Override
                        public InputStream getInputStream() throws IOException {
                            return is;
                        }

                        @Override
                        public void close() throws IOException {
                            // Closing order is output stream, input stream, then disconnect and
                            // stop; an exception from closing a stream propagates before the
                            // service is touched, and only service failures are caught.
                            getOutputStream().close();
                            getInputStream().close();
                            try{
                                cloudService.disconnect();
                                cloudService.stop();
                            }catch(final Exception e){
                                // Service shutdown errors are traced and shown in a dialog on the
                                // UI thread instead of being thrown, so close() still returns
                                // normally to its caller.
                                Display.getDefault().asyncExec(new Runnable() {
									
									@Override
									public void run() {
										Trace
										.error(
												"Error stopping Profiling Service!", //$NON-NLS-1$
												new Object[] { e });
										
										MessageDialog
										.openError(
												Display
												.getDefault()
												.getActiveShell(),
												I18n._s("Error stopping Profiling Session!"), //$NON-NLS-1$
												I18n._s("Unable to stop a Profiling Session. For details please check the error log view.")); //$NON-NLS-1$
									}
								});
                            }
                        }
                    };
                    
                    // The nested delegate receives the socket and performs the rest of the launch;
                    // closing that socket also disconnects and stops the cloud service.
                    OnlineProfilingLaunchConfigurationDelegate delegate = new OnlineProfilingLaunchConfigurationDelegate(socket);
                    delegate.launch(configuration, mode, launch, monitor);
                } else {
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
								MessageDialog.openError(Display.getDefault().getActiveShell(),  I18n._s("Launch Error!"),  I18n._s("HTTP Tunnel not found.")); //$NON-NLS-1$ //$NON-NLS-2$		
						}
					});

                }
            } catch (Exception e) {
            	// Cleanup errors are swallowed so that the original exception e becomes the cause
            	// in the CoreException; disconnect and stop are tried separately so a failure in
            	// one does not skip the other.
            	DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
            	if (startedService != null) {
            		try {
            			startedService.disconnect();
            		} catch (Exception ignored) {
            		}
            		try {
            			startedService.stop();
            		} catch (Exception ignored) {
            		}
            	}
                throw new CoreException(new Status(IStatus.ERROR, "com.sap.jvm.profiling.ui.ConfigurationView", 0, I18n._s("Error launching a Cloud Profiling Session."), e)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
}
