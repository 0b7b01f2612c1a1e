/*
 * Gives access to cluster VMs either locally, through static Cluster calls, or on another host,
 * through a RemoteCluster stub looked up via RMI. The constructor picks the mode. A null hostname
 * means local mode, with the hostname reported as localhost and the port as -1; otherwise the
 * registry lookup must succeed or construction fails. RemoteExceptions in the lookup methods are
 * turned into empty arrays or null.
 */
package com.sap.jvm.tools.profiling.jvmprof;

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

  public HostConnection(String hostname, int port) throws RemoteException {
    if (hostname != null) {
      try {
        Registry registry = LocateRegistry.getRegistry(hostname, port);
        cluster = (RemoteCluster) registry.lookup("RemoteCluster");
      } catch (NotBoundException e) {
        // NotBoundException is wrapped so that the constructor declares only RemoteException, and
        // initCause keeps the original exception.
        RemoteException re = new RemoteException();
        re.initCause(e);
        throw re;
      }

      this.hostname = hostname;
      this.port = port;
    } else {
      this.hostname = "localhost";
      this.port = -1;
    }
  }

  public ClusterInfo[] getClusterInfo() {
    if (cluster == null) {
      return Cluster.getClusterInfo();
    } else {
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
    } else {
      try {
        // Two remote calls are made: the first gets a remote handle for the process, and the
        // second turns that handle into a Vm.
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
    } else {
      try {
        RemoteVm[] remoteVm = cluster.getVms(instanceNumber);

        return cluster.getVms(remoteVm);
      } catch (RemoteException re) {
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
