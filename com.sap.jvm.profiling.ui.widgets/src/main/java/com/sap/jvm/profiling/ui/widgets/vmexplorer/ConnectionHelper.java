/*
 * Opens a profiling or debugging connection to a VM shown on a board, and turns it into a
 * temporary launch configuration. connect first screens the request: an already active session, a
 * board that can't connect, a second profiling session, and a daemon running as a different user.
 * It then either finds a profiling server through testForProfilingServer, or gets the Vm locally
 * or through the cluster daemon and drives its debug state until a debug port waits for a
 * debugger. connectImpl packs host, ports, pid and flags into a string map, optionally adds trace
 * selections, and launches it through the LaunchConfigurationAccessor. Two settings, read once
 * from system properties, control the profiling-server probe.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.inspector.filesocket.FileSocketConnection;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.launch.LaunchConfigurationAccessor;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.vmmonitor.dialog.ClusterConnection;
import com.sap.jvm.profiling.ui.vmmonitor.dialog.DebuggingBackendProvider;
import com.sap.jvm.profiling.ui.widgets.dialogs.ProfilingTracesConfigurationDialog;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ConnectionHelper {

	static final int MAX_NUM_CONNECTION_TRIAL = 5;
	/**
	 * true unless the system property is set to "false"
	 */
	static final boolean connectProfilingserver=AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
	    public Boolean run() {
	    	// Only the exact, case-sensitive value "false" disables the probe, so an unset
	    	// property or "FALSE" leaves it enabled.
	    	return "false".equals(System.getProperty("com.sap.jvm.profiling.vmexplorer.connectProfilingserver")) ? false : true;
	    }
	}).booleanValue();
	
	/*
	 * default connection timeout is 4000ms, could be adjusted through system property
	 */
	static final int profilingServerConnectionTimeout=AccessController.doPrivileged(new PrivilegedAction<Integer>() {
	    public Integer run() {
	    	int result = 4000;
	    	String timeoutStr = System.getProperty("com.sap.jvm.profiling.vmexplorer.connectionTimeout");
	    	if(timeoutStr != null) {
	    		try {
	    			// Any parseable int is kept as it is, and an unparseable value keeps 4000; for
	    			// example "6000" gives 3000 ms to each of the two halves used in
	    			// testForProfilingServer.
	    			result = Integer.parseInt(timeoutStr);
	    		}
	    		catch (NumberFormatException nfe) {
	    		}
	    	}
	    	return result;
	    }
	}).intValue();

	/**
	 * Identifies a monitoring daemon by trimmed host name and port, with flags for daemon
	 * availability and host reachability; equality and hashing use only name and port, so the
	 * flags never affect map or set lookups.
	 */
	public static class HostSpec {
		private String name;
		private int port;
		private boolean enableJvmmonD; 
		private boolean hostReachable;

		public HostSpec(String name, int port) {
			// Because of the trim, " host1" and "host1" with the same port are equal; a null name
			// throws NullPointerException here.
			this.name = name.trim();
			this.port = port;
		}
		
		public String getHostName() {
			return this.name;
		}
		
		public int getPort() {
			return port;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof HostSpec) {
				HostSpec specTest = (HostSpec) obj;
				return specTest.port == port && specTest.name.equals(name);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return name.hashCode() + port;
		}
		
		@Override
		public String toString() {
			return name + ":" + port;
		}
		
		public void enableJvmMonD(boolean enable) {
			enableJvmmonD = enable;
			// Enabling the daemon also marks the host reachable, but disabling it leaves
			// hostReachable as it was.
			if(enable) {
				hostReachable = true;  // Jvmmond running implies host must be reachable
			}
		}
		
		public boolean isJvmmonDEnabled() {
			return enableJvmmonD;
		}
		
		public boolean isHostReachable(){
			return hostReachable;
		}
		public void enableHostReachable(boolean enable) {
			hostReachable = enable;
		}
	}

	/**
	 * With a host and daemon port it asks the daemon's RMI registry for
	 * "RemoteProfilingConnection", has it create a file socket connection for the pid, then opens
	 * a TCP connection to the returned port; each step gets half the timeout, e.g. 2000 ms of the
	 * default 4000. Without them it tests the local file socket named after the pid with the full
	 * timeout.
	 */
	private static boolean testForProfilingServer(String hostname, int pid, int daemonPort) {
		boolean profilingServer = false;
		if(hostname != null && daemonPort != -1){
			Socket clientSocket = new Socket();
			try {
				Registry registry = LocateRegistry.getRegistry(hostname, daemonPort);
				RemoteFileSocketConnection remoteFileSocketServer = (RemoteFileSocketConnection) registry.lookup("RemoteProfilingConnection");
				int serverPort = remoteFileSocketServer.createFileSocketConnection(pid, profilingServerConnectionTimeout/2);
				// A negative port means no server connection was created for the pid, so the
				// result stays false.
				if(serverPort >= 0){
                   	//it is not necessary to check whether we can send data or receive data. just connect
                   	clientSocket.connect(new InetSocketAddress(hostname, serverPort), profilingServerConnectionTimeout/2);
					profilingServer = true;
				}
			} catch (IllegalStateException ils) {
				ils.printStackTrace();
			} catch (NotBoundException | IOException e) {
			}
			catch(Throwable t){
				t.printStackTrace();
			}
			finally{
				try {
					// The socket is closed even when it never connected, and a failure while
					// closing turns the result back to false.
					clientSocket.close();
				} catch (Throwable e) {
					e.printStackTrace();
					profilingServer = false;
				}
			}				  
		}
		else{
			String socketIdentifier = InspectorInfo.getProfilingServerIdentifier(pid);			
			profilingServer = FileSocketConnection.testServer(socketIdentifier,profilingServerConnectionTimeout);
		}

		
		return profilingServer;
	}
	
	/**
	 * pureDebugging selects a pure profiling connect (NONE), closing the debug port, only opening
	 * it, or opening it and attaching a debugger; isStarted4ActionExecution suppresses the
	 * additional-session question and is passed on to the launch configuration.
	 */
	public static void connect(final BoardAccessor board, final String displayName, final boolean traceSelection, final CheckProfilingSessionsCallBack profilingSessionInfo,
			               final StartDebuggingVariants pureDebugging, final boolean isStarted4ActionExecution) {
		// The session checks apply only to profiling requests; the debug variants skip them.
		if(pureDebugging == StartDebuggingVariants.NONE) {
			//if a profiling session for the given VM is active, activate it
			if(profilingSessionInfo.activateIfProfilingSessionIsActive(board.getHostName(), board.getPid())) {
				return;
			}
			if(!board.isConnectable()) {
				return;
			}
			// isProfiling is compared as a count of running sessions, so any positive number asks
			// the user to confirm.
			if(!isStarted4ActionExecution && board.isProfiling() > 0) {
				if(!MessageDialog.openQuestion(null, 
											   I18n._ts(TextType.XGRP, "Start An Additional Profiling Session ?"),
											   I18n._ts(TextType.YMSG, "Are you sure you want to start an additional profiling session? Starting an additional profiling session could acffect the VM performance and/or the results of the already running profiling session(s)."))) {
					return;
				}
			}
		}
		final String infoName = board.getVmApplicationName();
		String hostName = board.getHostName();
		int pid = board.getPid();
		int daemonPort = -1;
		int debuggingPort = -1;

		// A host spec means the VM is reached through a daemon, so its host and port replace the
		// board's; with none, daemonPort stays -1 and testForProfilingServer takes its local file
		// socket path.
		final HostSpec hostSpec = BoardsController.get().getHostSpec(board);
		if (hostSpec != null) {
			hostName = hostSpec.getHostName();
			daemonPort = hostSpec.getPort();
			
			if( ! BoardsController.get().isConnectable(board) ) {
				MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
						  I18n._ts(TextType.XMSG, "Could not establish a connection to host {0}:{1}. The monitoring daemon and the VM to be connected are running with different users.", hostName, daemonPort));
				return;
			}
		}		

		boolean local = BoardsController.get().isLocal(board);
		
		// Short-circuit order means the probe runs whenever the property allows it, even for debug
		// requests, whose result is then forced to false by the last operand.
		boolean profilingServer =  connectProfilingserver && testForProfilingServer(hostName, pid, daemonPort) && (pureDebugging == StartDebuggingVariants.NONE);	
		Vm vm = null;
		// Without a profiling server the VM is reached over its debug port, which the steps below
		// open or reuse.
		if(!profilingServer){
			if (local) {
				vm = ProfilingCluster.getVm(pid);
			} else {
				try {
					ClusterConnection connection = new ClusterConnection(hostName, daemonPort);
					vm = connection.getVm(pid);
				} catch (RemoteException e) {
					MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
											  I18n._ts(TextType.XMSG, "Could not establish a connection to host {0}", hostName));
					return;
				}
			}

			if (vm == null) {
				MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
						  				  I18n._ts(TextType.XMSG, "Could not establish a connection to VM. Process of pid {0} is gone.", pid));
				return;
			}
			
			try {
				// Closing the port needs only the Vm and ends here, before any state checks.
				if (pureDebugging == StartDebuggingVariants.CLOSE_DEBUG_PORT) {
					vm.stopDebug();
					return;
				}
					
				if(vm.getDebugInfo().getDebugState() ==  DebugState.STATE_DEBUGGER_ATTACHED) {
					if(!MessageDialog.openConfirm(getShell(), I18n._ts(TextType.XGRP, "Warning"),
							 					  I18n._ts(TextType.YMSG, "The selected VM is being debugged. Do you want to stop the ongoing debugging session?"))){
						return;
					}
					vm.stopDebug();
					int counter = 0;
					// Polls at most 10 times at 100 ms, about one second, for the debugger to
					// detach; the checks below then act on whatever state was reached.
					while(vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE && counter++ < 10){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) { }						
					}
				}
				if(vm.getDebugInfo().getDebugState() == DebugState.STATE_NOT_ACTIVE) {
					vm.startDebug(SuspendPolicy.SUSPEND_NONE);
					int counter = 0; DebugState state;
					// Waits up to about one second for the VM to listen; a debugger attaching in
					// the meantime aborts with a warning.
					while((state = vm.getDebugInfo().getDebugState()) != DebugState.STATE_WAIT_FOR_DEBUGGER && counter++ < 10){
						if(state == DebugState.STATE_DEBUGGER_ATTACHED){
							MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
													  I18n._ts(TextType.XMSG, "The selected VM has already been attached to a debugger!"));
							return;
						}							
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) { }
					}
					if(vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER){
						MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
								 				  I18n._ts(TextType.XMSG, "Invalid VM state!"));
						return;
					}
					else{
						debuggingPort = vm.getDebugInfo().getDebugPort();
					}
				}
				else if(vm.getDebugInfo().getDebugState() == DebugState.STATE_WAIT_FOR_DEBUGGER){
					// A port that is already waiting for a debugger is reused without restarting
					// debug.
					debuggingPort = vm.getDebugInfo().getDebugPort();
				}
				else{
					MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
							 				  I18n._ts(TextType.XMSG, "Invalid VM state!"));
					return;
				}
			} catch (InvalidVmException e) {
				MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
										  I18n._ts(TextType.XMSG, "The selected VM state has changed!"));
				return;
			}
					
				
			// This variant only reports the port, and no launch configuration is created.
			if(pureDebugging == StartDebuggingVariants.OPEN_DEBUG_PORT_ONLY) {
				MessageDialog.openConfirm(getShell(), I18n._ts(TextType.XGRP, "Information"),
						  				  I18n._ts(TextType.XMSG, "Vm is using debug port: {0}", debuggingPort));
                return;
			}

			LaunchConfigurationAccessor accessor = ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor();
			//A local jvm can immediately be debugged
			if(pureDebugging != StartDebuggingVariants.NONE && !local && accessor.isSapjvmDebuggingSupported()) {
				//On remote host spawn a debugging backend and use the created port for connection
				try {
					// On a remote host the daemon creates a debugging backend for the VM's port as
					// seen from that host ("localhost"); the backend's port replaces the VM's only
					// when it is positive.
					DebuggingBackendProvider backendProvider = new DebuggingBackendProvider(hostName, daemonPort);
					int backendPort = backendProvider.createDebuggingBackend("localhost", debuggingPort, false);
					if(backendPort > 0) {
						debuggingPort = backendPort;
					}
				} catch (RemoteException e) {
					if(!(e.getCause() instanceof NotBoundException)) {
						// an unbound backend is tolerated, any other failure means the host is not reachable
						MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
								  				  I18n._ts(TextType.XMSG, "Could not establish a connection to host {0}", hostName));
						return;
					}
				}
			}
		}
		try {
			// debuggingPort is still -1 when a profiling server was found, since the debug steps
			// are then skipped.
			connectImpl(infoName, displayName, hostName, debuggingPort, daemonPort, pid, profilingServer, traceSelection, 
						pureDebugging == StartDebuggingVariants.OPEN_DEBUG_PORT_AND_ATTACH_DEBUGGER, isStarted4ActionExecution);
		} catch (UnsupportedOperationException e2) {
			//Debugger could not be attached: close the debug port again
			if(pureDebugging == StartDebuggingVariants.OPEN_DEBUG_PORT_AND_ATTACH_DEBUGGER && vm != null) {
				// vm is null when a profiling server was used, so nothing is undone then; for the
				// other variants the exception is dropped without a message.
				try {
					vm.stopDebug();
					int counter = 0;
					while(vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE && counter++ < 10){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) { }						
					}
				} catch (InvalidVmException ive) {
					MessageDialog.openWarning(getShell(), I18n._ts(TextType.XGRP, "Warning"),
										      I18n._ts(TextType.XMSG, "The selected VM state has changed!"));
					return;
				}
			}
		}
	}

	/**
	 * Launches with no daemon, pid or server (-1, -1, false); the base name joins host and port
	 * without a separator, e.g. "host1" and 8000 give "host1port" as "host18000".
	 */
	public static void connectDirect(String hostname, int debuggingPort) {
		connectImpl(hostname + String.valueOf(debuggingPort), null, hostname, debuggingPort, -1, -1, false, false, false, false);
	}

	private static Shell getShell() {
		// May return null when no shell is active; the dialogs then open without a parent.
		return Display.getDefault().getActiveShell();
	}

	/**
	 * Every value is stored as a string, so an absent daemon port or pid appears as "-1".
	 */
	private static void connectImpl(String configNameBase, String displayName, String hostName, int debuggingPort, 
			                        int daemonPort, int pid, boolean prfServer, boolean traceSelection, boolean pureDebugging, boolean isStarted4ActionExecution) {
		
		Map<String, String> configData = new HashMap<String, String>();
		String configName;
		LaunchConfigurationAccessor accessor;
		accessor = ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor();
		configName = accessor.getAvailableConfigName(hostName, debuggingPort);
		
		if(configName == null) {
			configName = accessor.proposeNewConfigName(configNameBase);
		} 
		else {
			configName = accessor.proposeNewConfigName(configNameBase);
		}
		
		configData.put("com.sap.jvm.profiling.ui.widgets.hostName", hostName);
		// Without a display name the base name, e.g. "host18000" from connectDirect, becomes the
		// application name.
		configData.put("com.sap.jvm.profiling.ui.widgets.appName", displayName != null ? displayName : configNameBase);
		configData.put("com.sap.jvm.profiling.ui.widgets.port", String.valueOf(debuggingPort));
		configData.put("com.sap.jvm.profiling.ui.widgets.deamonport", String.valueOf(daemonPort));
		configData.put("com.sap.jvm.profiling.ui.widgets.server", String.valueOf(prfServer));
		configData.put("com.sap.jvm.profiling.ui.widgets.serverPID", String.valueOf(pid));
		configData.put("com.sap.jvm.profiling.ui.widgets.pureDebugging", String.valueOf(pureDebugging));
		configData.put("com.sap.jvm.profiling.ui.widgets.started4ActionExecution", String.valueOf(isStarted4ActionExecution));

		if(traceSelection){
			CfgUIPage.TraceItem[] traceItems = ProfilingTracesConfigurationDialog.showConfigurationDialog(getShell(), configNameBase);
			// Cancelling the trace dialog returns null and aborts the launch entirely.
			if(traceItems == null) {
				return;
			}
			for(CfgUIPage.TraceItem item : traceItems) {
				// Each trace is stored under its type's key, so a later item of the same type
				// replaces an earlier one.
				configData.put(item.getTraceType().asKey(), item.serializeToString());
			}
		}
		accessor.launchTemporaryCfg(configName, configData);
	}
	
	/**
	 * Returns true once the user confirmed and the VM was found; the pid is looked up only in the
	 * local cluster, and the VM exits with status 1.
	 */
	public static boolean exitVm(BoardAccessor board) {
		boolean ret = false;
		if( board != null ) {
			try {
				if( MessageDialog.openConfirm(null, I18n._ts(TextType.XGRP, "Confirm"),
						  I18n._s("This will terminate the selected java virtual machine.\n\n Do you really want to stop the execution ?"))
						) {
					Vm theVm = ProfilingCluster.getVm(board.getPid());
					if(theVm != null) {
						ret = true;
						theVm.exit(1);
					}
					else {
						MessageDialog.openError(null, I18n._ts(TextType.XGRP, "Connection Error"),
								I18n._s("Could not establish a connection to the VM.\n\n May be the process is already gone."));
					}
				}
				
			} catch (InvalidVmException e) {
				// The exception is only traced, and ret is already true if exit itself threw.
				Trace.error("There was a problem while during exit VM", e);
			}
		}
		
		return ret;
	}

}
