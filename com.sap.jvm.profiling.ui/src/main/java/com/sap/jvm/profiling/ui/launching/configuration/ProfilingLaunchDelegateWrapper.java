package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.inspector.filesocket.FileSocketConnection;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.connection.ProfilingVMRunner;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.target.OnlineProfilingTarget;
import com.sap.jvm.profiling.ui.views.ConfigurationImpl;
import com.sap.jvm.profiling.ui.views.ConfigurationManagerImpl;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchUtils;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.internal.launching.StandardVMRunner;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaLaunchDelegate;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/*
 * The wrapper starts the VM with the profiling server options of the SAP JVM.
 * A random id is added to the server identifier so that the client connects
 * to the server of this launch.
 *
 * If debugging is allowed or the profiling server is not available, a
 * ProfilingVMRunner is used; otherwise a standard
 * org.eclipse.jdt.internal.launching.StandardVMRunner is created and the
 * client connects through a file socket.
 */
public abstract class ProfilingLaunchDelegateWrapper {

	/**
	 * Static, so launches through all wrapper instances are serialized: only one runs the VM
	 * check, start and connection at a time.
	 */
	public static Object launchMutex = new Object();
	/**
	 * Set by each launch before launchWrapped is called, so getVMRunner returns the runner of the
	 * current launch while it runs.
	 */
	private IVMRunner profilingRunner;
    
    /**
     * Time in milliseconds to wait for the file socket server of the launched VM.
     */
    static final int CONNECTION_TRIAL_TIMEOUT = 20000;
    
    /**
     * Maximum number of connection trials during VM start up.
     */
    static final int MAX_NUM_CONNECTION_TRIAL = 20;    
    
	/**
	 * Returns the VM runner created by the last launch.
	 * @return the {@link IVMRunner} to use to launch the configuration
	 * @throws CoreException if unable to provide the {@link IVMRunner}
	 */
	public IVMRunner getVMRunner() throws CoreException {
		// null until a launch reaches the choice of runner.
		return profilingRunner;
	}

    
	/**
	 * Checks the configured VM, launches the configuration through
	 * {@link #launchWrapped(ILaunchConfiguration, String, ILaunch, IProgressMonitor)}
	 * and connects a profiling session to the started VM.
	 * 
	 * @param configuration the configuration to launch
	 * @param mode the mode to launch in
	 * @param launchPrf the launch object
	 * @param tmpMonitor progress monitor, or <code>null</code> if progress
	 *    monitoring is not desired
	 * @exception CoreException if launching fails
	 */
	public void launchProfiling(ILaunchConfiguration configuration, String mode, ILaunch launchPrf, IProgressMonitor tmpMonitor)
	    throws CoreException {
		
	    // Replaced by an unsaved working copy when profiling server options are added, so the
	    // stored configuration is not changed.
	    ILaunchConfiguration configToUse = configuration;
		synchronized (launchMutex) {
		    
    		IProgressMonitor monitor = tmpMonitor;
    		if ( monitor == null ) {
    		    monitor = new NullProgressMonitor();
    		}
    		try {
            
        		// null or a non-matching VM means the user gave up; testVmConfigued has then
        		// already removed the launch.
        		SapJvmStartupTester.VMTestInfo vmCheck = ProfilingLaunchDelegateUtils.testVmConfigued(configToUse, launchPrf);
        		if ( vmCheck == null || !vmCheck.isSapJvm() ) {
        		    return;
        		}
        		
        		if (monitor.isCanceled()) {
        		    return;
        		}
        		
                // Without the profiling server the file socket path is not taken, and the
                // debugging runner is used even when debugging is not allowed.
                boolean enableDebugging = configToUse.getAttribute( "com.sap.jvm.profiling.ui.widgets.allowDebugging", false )
                                          || !vmCheck.isProfilingServerAvailable();
                
                // Only the file socket path uses this id. For example, millis 123456789 and random
                // 4242 give prfEclipsePuginLaunch_123456789_4242. The random part lies in 0..99999
                // and keeps launches started in the same millisecond apart.
                StringBuilder prfLaunchServerId = new StringBuilder( "prfEclipsePuginLaunch_" );
                if( enableDebugging == false) {
            	    prfLaunchServerId.append( System.currentTimeMillis() );
            	    prfLaunchServerId.append('_');
            	    prfLaunchServerId.append( (long)(Math.random() * 100000) );
                    // JVM Parameter attach ProfilingServer options
            	    String args = configToUse.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, "");
            	    // The options are appended after the user's own arguments.
            	    args = args + " -XX:+ProfilingServer -XX:+ProfilingServerSuspendVM -XX:ProfilingServerTimeout=999999 -XX:ProfilingServerIdentifier="+ prfLaunchServerId;
            	    
            	    // The working copy is never saved here, so these options exist only for this
            	    // launch.
            	    ILaunchConfigurationWorkingCopy wc = configToUse.getWorkingCopy();
            	    wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, args);
            	    configToUse = wc; 
        		}

        		monitor.beginTask(MessageFormat.format("{0}...", configToUse.getName()), 3);
        		if ( monitor.isCanceled() ) {
        		    return;
        		}
                
                AbstractProfilingConfigurationView.showAndActivateConfigurationView(true);
                
                monitor.subTask(I18n._s("Verifying launch attributes..."));
                final ConfigurationManagerImpl configManager =  (ConfigurationManagerImpl) ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
                // A fresh unique identifier per launch keeps its workspace location and controller
                // id apart from earlier sessions.
                ConfigurationImpl prfConfig = new ConfigurationImpl(Configuration.generateUniqueIdentifier(), configManager, null, launchPrf, null);
                
                // create a config with configuration details
                LaunchConfigurationWorkspaceLocation location = ProfilingWorkbenchController.getWorkspace().getWorkspaceLocation(prfConfig.getName(), prfConfig.getUniqueIdentifier());
                RemoteController controller = ControllerFactory.createRemoteController( location.getPrfFile().getCanonicalPath(), location.getWorkinDirectory().getCanonicalPath() , ProfilingWorkbenchPlugin.getDefault().getTempDirectory() );
                controller.setInitHeartBeatInterval( ProfilingRuntime.getPreferenceStore().getLong("com.sap.jvm.profiling.ui.widgets.heartBeatInterval") );
                controller.setId(prfConfig.getUniqueIdentifier());
                
                prfConfig.setController(controller);
                
                if (monitor.isCanceled()) {
                    return;
                }
        		
            	IVMInstall vm = new JavaLaunchDelegate().verifyVMInstall(configToUse);
        
            	if( enableDebugging ) { // attach special runner to enable debugging
                	profilingRunner = new ProfilingVMRunner( vm, controller );
                	((ProfilingVMRunner)profilingRunner).setResumeIgnore();
            	}
            	else { // use standard VM runner
                	profilingRunner = new StandardVMRunner(vm);            	
            	}
            	
                final IProgressMonitor monitorDelegate = monitor;
                // done() is ignored here; the monitor is finished at the end of this method,
                // all other calls are forwarded
                final IProgressMonitor monitorWrapper = new IProgressMonitor(){
                    public void done() {
                    }
                    public void beginTask(String name, int totalWork) {
                        monitorDelegate.beginTask(name, totalWork);
                    }
                    public void internalWorked(double work) {
                        monitorDelegate.internalWorked(work);
                    }
                    public boolean isCanceled() {
                        return monitorDelegate.isCanceled();
                    }
                    public void setCanceled(boolean value) {
                        monitorDelegate.setCanceled(value);
                    }
                    public void setTaskName(String name) {
                        monitorDelegate.setTaskName(name);
                    }
                    public void subTask(String name) {
                        monitorDelegate.subTask(name);
                    }
                    public void worked(int work) {
                        monitorDelegate.worked(work);
                    }};
                // delegate to the wrapped launch delegate
            	launchWrapped(configToUse, mode, launchPrf, monitorWrapper);
        
            	if ( monitor.isCanceled() ) {
            	    return;
            	}

            	if( enableDebugging ) {
        			OnlineProfilingSession session = (OnlineProfilingSession) controller.getProfilingSession();
        			ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
        			prfConfig.setProfilingSession(session);
        			configManager.add(prfConfig);
        			// Both branches keep the same order: the session is set on prfConfig,
        			// prfConfig is added to the manager, then addingProfilingSession is called,
        			// the target is created, and addProfilingSession follows.
        			sessionManager.addingProfilingSession(prfConfig, session, false);
        			Connection connection = ((ProfilingVMRunner) profilingRunner).getProfilingConnection();
        			// important add of connection listener!!!
        			connection.addListener( prfConfig );
        			try {
        				OnlineProfilingTarget target = new OnlineProfilingTarget(launchPrf, prfConfig, session);
        				prfConfig.setProfilingTarget(target);
        				sessionManager.addProfilingSession(prfConfig, session, false);
                        // enable traces (with or without series)
        				ProfilingLaunchUtils.enableTraces(
        				    prfConfig, 
        				    ProfilingLaunchDelegateUtils.createLaunchConfiguration( configToUse ),
        				    new Runnable() {
        				        // The VM is resumed only through this callback, which is handed to
        				        // enableTraces.
        				        public void run() {
        				            ((ProfilingVMRunner) profilingRunner).resumeVM();
        				        }
        				    },
        				    session.getCapabilities()
        				);
        			} catch (IOException ex) {
        				Trace.error("I/O error occurred", new Object[] {ex});
        				// The error is logged and the session closed; the exception is not passed
        				// on.
        				session.close();
        			}
            	} else {
            		// Polls for the file socket server for up to CONNECTION_TRIAL_TIMEOUT, 20000
            		// ms = 20 seconds.
            		if (waitForConnection( prfLaunchServerId.toString() )) {
            			controller.connectSocket(prfLaunchServerId.toString());
            			OnlineProfilingSession session = (OnlineProfilingSession) controller.getProfilingSession();
            			try {
                			ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();
            				prfConfig.setProfilingSession(session);
            				configManager.add(prfConfig);
            				sessionManager.addingProfilingSession(prfConfig, session, false);
            				OnlineProfilingTarget target = new OnlineProfilingTarget(launchPrf, prfConfig, session);
            				// Only targets from the file socket path are marked not
            				// disconnectable.
            				target.setNotDisconnectable();
            				prfConfig.setProfilingTarget(target);
            				sessionManager.addProfilingSession(prfConfig, session, false);
            				// enable traces (with or without series)
            				ProfilingLaunchUtils.enableTraces(
                                prfConfig, 
                                ProfilingLaunchDelegateUtils.createLaunchConfiguration( configToUse ),
            				    null,
            				    session.getCapabilities()
            				);
            			} catch (IOException ex) {
            				Trace.error("I/O error occurred", new Object[] {ex});
            				session.close();
            			}
            		} else {
            		    // asyncExec keeps the launch thread, which still holds launchMutex, from
            		    // waiting on the UI thread.
            		    Display.getDefault().asyncExec(new Runnable() {
            		        public void run() {
            		            MessageDialog.openWarning(null, "Launch Error!", "Could not start profiling!");
            		        }});
            		    launchPrf.terminate(); // otherwise the server is an orphaned instance
            		}
            	}
            }
            catch (IOException ex) {
                // I/O errors from the path lookup or the socket test are logged, not rethrown.
                Trace.error("I/O error occurred", new Object[] {ex});
            }
    	    finally {
                    // Runs on every path, including the early returns above.
                    monitor.done();
    	    }
		}
	}
	
	/**
	 * Returns true once a file socket server with this identifier answers within
	 * CONNECTION_TRIAL_TIMEOUT; otherwise it logs and returns false.
	 */
	private boolean waitForConnection(String socketIdentifier  ) throws IOException {
		boolean profilingServer = FileSocketConnection.testServer(socketIdentifier, CONNECTION_TRIAL_TIMEOUT );
		if (!profilingServer) {
        	Trace.error("There is no local JVM instance with a file socket server "+ socketIdentifier);
        }
		return profilingServer;
	}	
    
	/**
	 * Performs the actual launch. Implementations get a monitor whose done() does nothing, and
	 * getVMRunner already returns the runner chosen for this launch.
	 */
	protected abstract void launchWrapped(final ILaunchConfiguration configuration, final String mode, final ILaunch launch, IProgressMonitor tmpMonitor)  throws CoreException;
}
