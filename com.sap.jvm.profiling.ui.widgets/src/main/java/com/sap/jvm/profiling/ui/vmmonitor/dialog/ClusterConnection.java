/*
 * Gives the dialog one way to read cluster and VM data, either from the local ProfilingCluster or
 * from a RemoteCluster stub looked up in an RMI registry. The constructor picks the mode once, and
 * each query method then branches on whether that stub is set.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.Vm;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class ClusterConnection {

  private String hostname;

  private int port;

  private RemoteCluster cluster;

  /**
   * A null hostname selects local mode, recorded as "localhost" with port -1. Otherwise the lookup
   * must succeed or the constructor throws, with a NotBoundException rethrown as a RemoteException
   * that carries it as cause.
   */
  public ClusterConnection(String hostname, int port) throws RemoteException {
    if (hostname != null) {
      try {
        Registry registry = LocateRegistry.getRegistry(hostname, port);
        cluster = (RemoteCluster) registry.lookup("RemoteCluster");
      } catch (NotBoundException e) {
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
      return ProfilingCluster.getClusterInfo();
    } else {
      // Remote failures are swallowed here and in the other queries: callers get an empty array,
      // or null from getVm, instead of an exception.
      try {
        return cluster.getClusterInfo();
      } catch (RemoteException re) {
        return new ClusterInfo[0];
      }
    }
  }

  public Vm getVm(int processId) {
    if (cluster == null) {
      return ProfilingCluster.getVm(processId);
    } else {
      try {
        // Two remote calls: the pid is first resolved to a RemoteVm handle, which the cluster then
        // turns into the Vm returned.
        RemoteVm remoteVm = cluster.getVm(processId);
        return cluster.getVm(remoteVm);
      } catch (RemoteException re) {
        return null;
      }
    }
  }
  
  public Vm[] getVms (int instanceId) {
    if (cluster == null) {
      return ProfilingCluster.getVms(instanceId);
    } else {
      try {
        RemoteVm[] remoteVm = cluster.getVms(instanceId);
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
