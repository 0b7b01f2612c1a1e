/*
 * Answers cluster and VM queries either locally through static Cluster calls or remotely through a
 * RemoteCluster looked up by RMI in the host's registry. A non-null cluster field marks the remote
 * case, and every query branches on it. Remote failures come back as empty arrays or null rather
 * than as exceptions.
 */
package com.sap.jvm.profiling.tools.jvmprof;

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

    /**
     * A null hostname selects local mode: the port argument is ignored, and getPort returns -1.
     */
    public HostConnection(String hostname, int port) throws RemoteException {
        if (hostname != null) {
            // Remote
            try {
                Registry registry = LocateRegistry.getRegistry(hostname, port);
                cluster = (RemoteCluster) registry.lookup("RemoteCluster");
            } catch (NotBoundException e) {
                // When no "RemoteCluster" is bound, the NotBoundException is wrapped as the cause
                // of a RemoteException, so the constructor throws only that checked type.
                RemoteException re = new RemoteException();
                re.initCause(e);
                throw re;
            }
            this.hostname = hostname;
            this.port = port;
        }
        else {
            // Local
            this.hostname = "localhost";
            this.port = -1;
        }
    }

    public ClusterInfo[] getClusterInfo() {
        if (cluster == null) {
            return Cluster.getClusterInfo();
        }
        else {
            try {
                return cluster.getClusterInfo();
            } catch (RemoteException re) {
                return new ClusterInfo[0];
            }
        }
    }

    public Vm getVm(int processId) {
        if (cluster == null) {
            return Cluster.getVm(processId);
        }
        else {
            try {
                // Two remote calls are made: the first gets a RemoteVm handle for the process id,
                // and the second turns it into a Vm. A RemoteException from either one yields
                // null.
                RemoteVm remoteVm = cluster.getVm(processId);
                return cluster.getVm(remoteVm);
            } catch (RemoteException re) {
                return null;
            }
        }
    }

    public Vm[] getVms(int instanceNumber) {
        if (cluster == null) {
            return Cluster.getVms(instanceNumber);
        }
        else {
            try {
                RemoteVm[] remoteVm = cluster.getVms(instanceNumber);
                return cluster.getVms(remoteVm);
            } catch (RemoteException re) {
                // On failure an empty array is returned, so ClusterConnection.getVms can pass it
                // on without a null check.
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
}
