/*
 * Defines an RMI remote interface that returns cluster information and looks up VMs by cluster id,
 * either as RemoteVm handles or as Vm objects resolved from handles that earlier calls returned.
 */
package com.sap.jvm.monitor.remoteCluster;

import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.vm.Vm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access to the cluster information and its VMs via RMI.
 */
public abstract interface RemoteCluster extends Remote {
	static final String rmiName = "RemoteCluster";


	public abstract ClusterInfo[] getClusterInfo()  throws RemoteException;
	public abstract RemoteVm getVm(int clusterId) throws RemoteException;
	/**
	 * Maps a RemoteVm handle, such as one returned by getVm(int), to a Vm object.
	 */
	public abstract Vm getVm(RemoteVm rMonitorVm) throws RemoteException;
	public abstract RemoteVm[] getVms(int clusterId) throws RemoteException;
	public abstract Vm[] getVms(RemoteVm[] remotevms) throws RemoteException;
	
}
