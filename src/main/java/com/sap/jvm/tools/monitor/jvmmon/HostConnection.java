package com.sap.jvm.tools.monitor.jvmmon;

import com.sap.jvm.internals.InternalsProviderFactory;
import com.sap.jvm.internals.RemoteInternalsProvider;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.Vm;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Class representing a connection to a host (the local host or a remote host where a jvmmon agent is running)
 */
public class HostConnection {

	private String hostname;
	private int port;
	private RemoteInternalsProvider remoteInternals = null;
	private RemoteCluster cluster;
	private boolean isValid;
		
	public HostConnection(String hostname, int port) throws RemoteException, NotBoundException {
		// A null hostname means the local host. Cluster and remoteInternals then stay null, so the
		// static Cluster and the local internals provider serve every request.
		if (hostname != null) {
			Registry registry;
			// cluster
			try {
				registry = LocateRegistry.getRegistry(hostname, port);
				cluster = (RemoteCluster) registry.lookup("RemoteCluster");
			} catch (RemoteException re) {
				// A registry failure here reaches the caller as NotBoundException. A missing
				// "RemoteCluster" binding propagates as well.
				throw new NotBoundException();
			}
			
			// internals provider
			try {
				// This binding is optional.
				remoteInternals = (RemoteInternalsProvider) registry.lookup("RemoteInternalsProvider");
			} catch (NotBoundException re) {
				// can be ignored, the local internals provider is used instead
			}
			cluster.getClusterInfo(); // test to perform an RMI request...
			this.hostname = hostname;
			this.port = port;
		} else {
			this.hostname = "localhost";
			// -1 marks a local connection that has no port.
			this.port = -1;
		}
		this.isValid = true;
	}

	
	public boolean checkConnection() {
		//we need to check the connection only for remote connections
		if(isValid && this.isRemoteConnection()) {
			try {
				Registry registry = LocateRegistry.getRegistry(hostname, port);
				registry.lookup("RemoteCluster");
			} catch (RemoteException re) {
				isValid = false;
			} catch (NotBoundException e) {
				isValid = false;
			}
		}
		return isValid;
	}


	public ClusterInfo[] getClusterInfo() {
		if(cluster==null) {
			// null means this VM is in no cluster: an empty array, as for a failed remote call
			ClusterInfo[] info = Cluster.getClusterInfo();
			return info != null ? info : new ClusterInfo[0];
		} else {
			try {
				return cluster.getClusterInfo();
			}
			catch(RemoteException re) {
				// RMI failures degrade to an empty array or null instead of propagating.
				return new ClusterInfo[0];
			}
		}
	}

	public Vm getVm(int processId) {
		if(cluster==null)
			return Cluster.getVm(processId);
		else {
			try {
				// Two remote calls: the first fetches the remote handle, the second turns it into
				// a Vm.
				RemoteVm remoteVm = cluster.getVm(processId);
				return cluster.getVm(remoteVm);
			}
			catch(RemoteException re) {
				return null;
			}
		}
	}
	
	public VmInternals getVmInternalsByProcessId(int processId) {
		if (remoteInternals == null) {
			return InternalsProviderFactory.getInternalsProvider().getVmInternalsByProcessId(processId);
		} else {
			try {
				return remoteInternals.getVmInternalsByProcessId(processId);
			} catch (RemoteException re) {
				return null;
			}
		}
	}

	public Vm[] getVms(int instanceNumber) {
		if(cluster==null)
			return Cluster.getVms(instanceNumber);
		else {
			try {
				RemoteVm[] remoteVm = cluster.getVms(instanceNumber);
				return cluster.getVms(remoteVm);
			}
			catch(RemoteException re) {
				return new Vm[0];
			}
		}
	}

	public String getHostname() {
		return hostname;
	}
	
	public int getPort() {
		return port;
	}
		
	public boolean isRemoteConnection() {
		return cluster != null;
	}

	public boolean isValid() {
		return isValid;
	}

	
}
