/*
 * Gives the console one way to query monitored VMs, either locally or through an RMI registry on
 * another host. The constructor picks the mode. With a hostname it looks up a remote cluster
 * object and, if one is registered, a remote internals provider. With a null hostname both stay
 * null. Each query method checks its remote field for null: if null, it falls back to the static
 * local Cluster or InternalsProviderFactory call. Otherwise it asks the remote object and turns a
 * RemoteException into an empty array or null instead of passing it on.
 */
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

public class HostConnection {
    private String hostname;
    private int port;
    private RemoteCluster cluster;
    private RemoteInternalsProvider remoteInternals = null;

    public HostConnection(String hostname, int port) throws RemoteException, NotBoundException {
        if (hostname != null) {
            Registry registry;
            try {
                // Any RemoteException while reaching the registry or looking up the cluster is
                // reported as NotBoundException, so callers get a single exception type when no
                // remote cluster can be used.
                registry = LocateRegistry.getRegistry(hostname, port);
                cluster = (RemoteCluster)registry.lookup("RemoteCluster");
            } catch (RemoteException re)
            {
                throw new NotBoundException();
            }
            try {
                // The internals provider is optional: if it is not bound, remoteInternals stays
                // null and getVmInternalsByProcessId uses the local provider even on a remote
                // connection.
                remoteInternals = (RemoteInternalsProvider)registry.lookup("RemoteInternalsProvider");
            } catch (NotBoundException re)
            {
            }
            // The result is discarded; the call only proves the remote cluster answers, and a
            // RemoteException here leaves the constructor before hostname and port are stored.
            cluster.getClusterInfo();
            this.hostname = hostname;
            this.port = port;
        } else {
            this.hostname = "localhost";
            // Port -1 marks the local case, where no registry is used.
            this.port = -1;
        }
    }

    public ClusterInfo[] getClusterInfo() {
        if (cluster == null)
            return Cluster.getClusterInfo();
        try {
            return cluster.getClusterInfo();
        } catch (RemoteException re)
        {
            return new ClusterInfo[0];
        }
    }

    public Vm getVm (int processId) {
        if (cluster == null)
            return Cluster.getVm(processId);
        try {
            // Two remote calls: the first fetches the remote VM handle for the pid, the second
            // turns that handle into a Vm; a failure in either returns null.
            RemoteVm remoteVm = cluster.getVm(processId);
            return cluster.getVm(remoteVm);
        } catch (RemoteException re)
        {
            return null;
        }
    }

    public VmInternals getVmInternalsByProcessId(int processId) {
        if (remoteInternals == null)
            return InternalsProviderFactory.getInternalsProvider().getVmInternalsByProcessId(processId);
        try {
            return remoteInternals.getVmInternalsByProcessId(processId);
        } catch (RemoteException re)
        {
            return null;
        }
    }


    public Vm[] getVms (int instanceNumber) {
        if (cluster == null)
            return Cluster.getVms(instanceNumber);
        try {
            // As in getVm, the remote handles for the instance are fetched first and then
            // converted, and a failure yields an empty array rather than null.
            RemoteVm[] remoteVm = cluster.getVms(instanceNumber);
            return cluster.getVms(remoteVm);
        } catch (RemoteException re)
        {
            return new Vm[0];
        }
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public boolean isRemoteConnection()
    {
        // Only the cluster lookup decides this; remoteInternals may still be null on a remote
        // connection.
        return (this.cluster != null);
    }

}
