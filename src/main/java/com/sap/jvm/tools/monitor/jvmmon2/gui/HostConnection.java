package com.sap.jvm.tools.monitor.jvmmon2.gui;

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
 * This class provides access to local and remote virtual machines. If
 * the hostname is not specified local virtual machines can be accessed
 * directly without any network connections. If a valid hostname is given,
 * this class tries to lookup the RMI registry of the given hostname for
 * RemoteCluster and RemoteInternalsProvider to resolve their information.
 * 
 *
 */
public class HostConnection {
	/**
	 * Holds the name of the remote host
	 */
	private String hostname;
	
	/**
	 * Holds the port on the remote host, to which a connection
	 * should be established.
	 */
	private int port;
	
	/**
	 * The remote cluster interface is used to access information
	 * in all remote running JVMs on that remote host.
	 */
	private RemoteCluster cluster;
	
	/**
	 * The remoteInternals interface is used to access remote VmInternals
	 */
	private RemoteInternalsProvider remoteInternals = null;
	
	/**
	 * Holds the information flag if the connection is still alive.
	 * If the connection is broken this flag is set to false.
	 */
	private boolean isValid;
	
	/**
	 * Constructor for establishing a connection to the specified hostname.
	 * If the hostname is given as null, the connection is a local connection.
	 * This is needed to cover the ways of accessing VMs in a cluster as well
	 * as VMs only running on the local machine (client).
	 * 
	 * @param hostname is the name of the machine which to connect
	 * @param port is the port of the RMI registry on the remote host
	 * @throws RemoteException is an exception sent by RMI
	 * @throws NotBoundException is the root cause if an RMI entry is not found
	 */
	public HostConnection(String hostname, int port) throws RemoteException, NotBoundException {
		// With a null hostname, cluster and remoteInternals stay null. Every accessor then uses
		// the local static calls instead of RMI.
		if (hostname != null) {
			Registry registry;
			try {
				// A RemoteException from reaching the registry or looking up the cluster is
				// rethrown as NotBoundException, without the original cause. Callers therefore see
				// one exception type for an unreachable host and for a missing binding.
				registry = LocateRegistry.getRegistry(hostname, port);
				this.cluster = (RemoteCluster) registry.lookup("RemoteCluster"); //$NON-NLS-1$
			} catch (RemoteException re) {
				throw new NotBoundException();
			}
			
			try {
				// Only NotBoundException is caught here. If this provider is not bound,
				// getVmInternalsByProcessId returns null for this remote connection.
				remoteInternals = (RemoteInternalsProvider) registry.lookup("RemoteInternalsProvider"); //$NON-NLS-1$
			} catch (NotBoundException re) {
				// the internals provider is optional
			}

			// just to make sure we are really connected to a remoteCluster process
			this.cluster.getClusterInfo();
			// Hostname and port are stored only after both lookups and the probe call succeed.
			// Otherwise the constructor throws first.
			this.hostname = hostname;
			this.port = port;
		} else {
			this.hostname = "localhost";
			// A port of -1 marks a local connection. isRemoteConnection goes by cluster, not by
			// this hostname.
			this.port = -1;
		}
		// Only checkConnection ever clears this flag, and it never sets it back. Once a connection
		// is invalid, it stays invalid.
		isValid = true;
	}
	
	/**
	 * checks if connection to registry is still ok
	 * @return -  true if connection is still alive
	 */
	public boolean checkConnection() {
		// Local connections are always reported valid. An invalid connection is never probed
		// again.
		if (!isValid || !isRemoteConnection()) return isValid;

		try {
			Registry registry;
			registry = LocateRegistry.getRegistry(hostname, port);
			// The lookup result is discarded; the call only tests that the host can still be
			// reached.
			registry.lookup("RemoteCluster");
		} catch (RemoteException re) {
			isValid = false;
		} catch (NotBoundException e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Returns the basic information of all cluster on the remote or local
	 * host. Basic information includes the cluster's instance number
	 * and name.
	 * 
	 * @return an array of cluster information
	 */
	public ClusterInfo[] getClusterInfo() {
		// A remote failure returns an empty array instead of throwing. Callers cannot tell an
		// unreachable host from one with no clusters.
		if (cluster == null) {
			return Cluster.getClusterInfo();
		}
		
		try {
			return cluster.getClusterInfo();
		} catch (RemoteException re) {
			return new ClusterInfo[0];
		}
	}

	/**
	 * Returns a Vm object for the given process ID. This method could also be
	 * invoked on a remote machine, but then only a RemoteVm object
	 * is returned as a return parameter. This RemoteVm object is transfered over
	 * the network connection and then converted to a Vm object. This
	 * is done internally by this method.
	 * 
	 * @param processId is the process id of the requested VM
	 * 
	 * @return the Vm object for the given process ID or
	 *         null, if there is no such Vm object
	 */
	public Vm getVm(int processId) {
		if (cluster == null) {
			return Cluster.getVm(processId);
		}
		
		try {
			// This takes two remote calls. The first returns a RemoteVm, and the second turns it
			// into a Vm.
			RemoteVm remoteVm = cluster.getVm(processId);
			return cluster.getVm(remoteVm);
		} catch (RemoteException re) {
			return null;
		}
	}
	
	/**
	 * Returns a VmInternals object for the given process ID.
	 * 
	 * @param processId is the process id of the requested VM
	 * 
	 * @return the VmInternals object for the given process ID or
	 *         null, if there is no such Vm object
	 */
	public VmInternals getVmInternalsByProcessId(int processId) {
		if (remoteInternals == null) {
			return cluster != null ? null : InternalsProviderFactory.getInternalsProvider().getVmInternalsByProcessId(processId);
		}
		
		try {
			return remoteInternals.getVmInternalsByProcessId(processId);
		} catch (RemoteException re) {
			return null;
		}
	}
	
	
	/**
	 * This method returns an array of all found VMs on the accessed host.
	 * If a cluster with the id is not found, or no cluster is running at
	 * all, an empty array is returned.
	 * 
	 * @param instanceNumber is the requested cluster id
	 * 
	 * @return an array of VMs, which were found for the given cluster instance
	 */
	public Vm[] getVms(int instanceNumber) {
		if (cluster == null) {
			return Cluster.getVms(instanceNumber);
		}
		
		try {
			// As with getVm, this is a lookup followed by a conversion. A failure in either call
			// returns an empty array.
			RemoteVm[] remoteVm = cluster.getVms(instanceNumber);
			return cluster.getVms(remoteVm);
		} catch (RemoteException re) {
			return new Vm[0];
		}
	}

	/**
	 * Accesses the current hostname
	 * @return hostname is the name of the connected machine
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * Returns the port on the remote host for which a connection is
	 * accessed by this class. If the local host is accessed, the port
	 * is of no interest and -1 is returned.
	 * 
	 * @return the port for which this class has a connection
	 */
	public int getPort() {
		return port;
	}
	/**
	 * Return if this connection is remote connection
	 * @return true if this is a remote connection
	 */
	public boolean isRemoteConnection() {
		// Remote-ness depends only on whether a RemoteCluster was looked up.
		return this.cluster != null;
	}
	
	/**
	 * Returns true if connection has not been disconnected
	 * @return true if the connection is still valid
	 */
	public boolean isValid() {
		return this.isValid;
	}
}
