/*
 * Serves cluster queries over RMI by reading from the local Cluster and wrapping each Vm it finds
 * in a RemoteVmImpl, which is itself an exported remote object. It also converts the other way,
 * wrapping RemoteVm handles in VmImpl objects. No state is kept: every call builds fresh wrappers,
 * so two lookups of the same process give two distinct remote objects.
 */
package com.sap.jvm.impl.monitor.remoteCluster;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.Vm;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implements a local variant for the RemoteCluster interface.
 */
public class RemoteClusterImpl extends UnicastRemoteObject implements RemoteCluster {

	private static final long serialVersionUID = 7296600512187958808L;

	/**
	 * Although the body is empty, the UnicastRemoteObject superclass constructor exports this
	 * object, which is why it can throw RemoteException.
	 */
	public RemoteClusterImpl() throws RemoteException {
	}

	/**
	 * Obtain information about all known instances in the cluster.
	 * 
	 * @return Array containing information objects about all known instances in
	 *         the cluster.
	 */
	public ClusterInfo[] getClusterInfo() {
		return Cluster.getClusterInfo();
	}

	/**
	 * Obtain the RemoteVm representing the JVM identified by the given process
	 * id.
	 * 
	 * @param processId
	 *            The process id of the JVM to be obtained.
	 * @return The RemoteVm instance representing the JVM identified by the
	 *         given process id. If there is no JVM with the given process id,
	 *         <code>null</code> is returned.
	 */
	public RemoteVm getVm(int processId) throws RemoteException {
		// A process id unknown to Cluster gives null, and no wrapper is created.
		Vm vm = Cluster.getVm(processId);
		return vm != null ? new RemoteVmImpl(vm) : null;
	}
	
	/**
	 * Obtain the RemoteVms representing the JVMs of a specific SAP instance.
	 * 
	 * @param instanceId
	 *            The instance ID of the instance whose JVMs are requested.
	 * @return The array of the RemoteVms corresponding to the requested
	 *         instance. If there are no JVMs running on the given instance,
	 *         an empty array will be returned.
	 */
    public RemoteVm[] getVms(int instanceId) throws RemoteException {
		// Wraps each Vm in order, so index i of the result matches index i of Cluster.getVms; an
		// empty array gives an empty array.
		Vm[] vms = Cluster.getVms(instanceId);
		RemoteVm[] remoteVms = new RemoteVm[vms.length];
		for(int i = 0; i < vms.length; i++)
			remoteVms[i] = new RemoteVmImpl(vms[i]);
		return remoteVms;
    }
	
	/**
	 * Null maps to null; otherwise a new VmImpl is built around the remote handle on each call.
	 */
	public Vm getVm(RemoteVm remoteVm) {
		return remoteVm != null ? new VmImpl(remoteVm) : null;
	}
	
	/**
	 * Each element, null or not, is passed to VmImpl, and the result has the same length and order
	 * as the input.
	 */
	public Vm[] getVms(RemoteVm[] remoteVms) {
		Vm[] vms = new Vm[remoteVms.length];
		for(int i = 0; i < remoteVms.length; i++)
			vms[i] = new VmImpl(remoteVms[i]);
		return vms;
	}

}
