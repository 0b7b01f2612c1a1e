package com.sap.jvm.impl.monitor.remoteCluster;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.Vm;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implementation of the {@link RemoteCluster} interface.
 */
public class RemoteClusterImpl extends UnicastRemoteObject implements RemoteCluster {
	
	/** The serial version UID.*/
	private static final long serialVersionUID = -8403518818925056971L;

	/**
	 * Kept so that every RemoteVmImpl handed out is exported with the same socket factories as
	 * this cluster. Both stay null after the no-argument constructor, and RMI then uses its
	 * default factories.
	 */
	private RMIClientSocketFactory csf;
	private RMIServerSocketFactory ssf;
	
	/**
	 * Implementation of the {@link RemoteCluster} interface.
	 * @throws RemoteException
	 */
	public RemoteClusterImpl() throws RemoteException {
		// Export object via JRMP
	}
	
	/**
	 * Implementation of the {@link RemoteCluster} interface using the given socket factories.
	 * @param csf the client socket factory 
	 * @param ssf the servers socket factory 
	 * @throws RemoteException
	 */
	public RemoteClusterImpl(RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
		// Export object via JRMP
		super(0, csf, ssf);
		this.csf = csf;
		this.ssf = ssf;
	}
	

	@Override
	public ClusterInfo[] getClusterInfo() {
		return Cluster.getClusterInfo();
	}

	@Override
	public RemoteVm getVm(int processId) throws RemoteException {
		Vm vm = Cluster.getVm(processId);
		// A process id with no VM gives null instead of a remote wrapper. Each call exports a new
		// RemoteVmImpl, even for the same process id.
		return (vm != null) ? new RemoteVmImpl(vm, csf, ssf) : null;
	}
	
	@Override
	public Vm getVm(RemoteVm vm) {
		return (vm != null) ? new VmImpl(vm) : null;
	}

	@Override
	public RemoteVm[] getVms(int instanceId) throws RemoteException {
		// Get local vms
		Vm[] vms = Cluster.getVms(instanceId);

		// Make them remote
		RemoteVm[] remoteVms = new RemoteVm[vms.length];
		// The result has the same length and order as the local array.
		for (int i=0; i<vms.length; i++) {
			remoteVms[i] = new RemoteVmImpl(vms[i], csf, ssf);
		}
		return remoteVms;
	}

	@Override
	public Vm[] getVms(RemoteVm[] vms) {
		// Make VMs local
		Vm[] localVms = new Vm[vms.length];
		// Length and order match the input, and each element is wrapped as given.
		for (int i=0; i<vms.length; i++) {
			localVms[i] = new VmImpl(vms[i]);
		}
		return localVms;
	}
	
}
