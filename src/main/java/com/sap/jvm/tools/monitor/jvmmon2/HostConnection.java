package com.sap.jvm.tools.monitor.jvmmon2;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringController;

import java.util.ArrayList;

/**
 * Helper class of jvmmon 
 */

public class HostConnection {

	// the host adapter
	private MonitoringController controller;
	
	
	/**
	 * Creates a connection to the given host.
	 * 
	 * @param hostname		The remote host to connect to
	 * @param port			The port to connect to
	 */
	public HostConnection(String hostname, 
						  int port){
		
		// All later queries go through this controller; this class keeps no other host state.
		controller  = MonitoringController.getForRemote(hostname, port);

	}
	
	
	/**
	 * Check if the connection is still valid.
	 * 
	 * @return	True, if connection is valid, false otherwise	
	 */
	public boolean checkConnection(){
		return controller.isConnected();
	}

	
	/**
	 * Get all MonitoredVm's known to this connection.
	 * 
	 * @return	Array of all MonitoredVm known to this connection.
	 */
	public MonitoredVm[] getVms(){
		return controller.getAllMonitoredVms(true);
	}
		
	
	/**
	 * Get MonitoredVm for the given pid.
	 * 
	 * @param pid	The pid to be queried
	 * 
	 * @return MonitoredVm or null if instance with pid is not known
	 */
	public MonitoredVm getVm(int pid){
		return controller.getVmForPid(pid, true);
	}
	
	
	/**
	 * Get all MonitoredVm's for the given instance id.
	 * 
	 * @param id	The instance id to be queried
	 * 
	 * @return Array of all MonitoredVm's with the given instance id.
	 */
	public MonitoredVm[] getVms(int id){
		// Filters by instance number only, without a cluster index; returns an empty array if
		// nothing matches.
		ArrayList<MonitoredVm> result = new ArrayList<MonitoredVm>();
		
		for (MonitoredVm vm: controller.getAllMonitoredVms(true)){
			if (vm.getBoard().getInstanceNr() == id)
				result.add(vm);
		}
		
		return result.toArray(new MonitoredVm[result.size()]);		
	}
	
	
	/**
	 * Gets the remote hostname.
	 * 
	 * @return	The remote hostname
	 */
	public String getHostname(){
		// Host and port are read from the controller's host spec on each call and are not stored
		// here.
		return this.controller.getHostSpec().getHost();
	}

	/**
	 * Gets the remote port.
	 * 
	 * @return	The remote port
	 */
	public int getPort(){
		return this.controller.getHostSpec().getPort();
	}
	
	
	/**
	 * Returns if the connection to the host is remote, or local
	 * 
	 *  @return True, if remote
	 */
	public boolean isRemoteConnection(){
		// Exactly the inverse of the controller's isLocal.
		return controller.isLocal() ? false : true;
	}
	
	
	/**
	 * Checks if this connection is valid. 
	 * 
	 * @return	True, if the connection is connected and not disabled, false otherwise
	 */
	public boolean isValid(){
		// Being connected is not enough; a disabled controller also makes the connection invalid.
		return controller.isConnected() && (controller.isDisabled() ? false : true);
	}
}
