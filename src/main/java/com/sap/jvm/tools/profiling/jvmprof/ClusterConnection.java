/*
 * Wraps one cluster entry reached through a HostConnection. The id is used as a process id for
 * process-type entries and as an instance number for instance-type ones, and the VM lookups are
 * chosen by type.
 */
package com.sap.jvm.tools.profiling.jvmprof;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.Vm;

public class ClusterConnection {

  private HostConnection connection;
  private int id;
  private ClusterType type;

  public ClusterConnection(HostConnection con, int id, ClusterType t) {
    this.connection = con;
    this.id = id;
    this.type = t;
  }

  public Vm getVm() {
    if (type != ClusterType.CLUSTER_TYPE_PROCESS) {
      return null;
    }

    return connection.getVm(id);
  }

  public Vm[] getVms() {
    if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
      return connection.getVms(id);
    } else {
      // Non-instance types yield an array of zero or one VM, never null.
      Vm vm = getVm();

      if (vm == null) {
        return new Vm[0];
      }

      return new Vm[]{vm};
    }
  }

  public ClusterType getType() {
    return type;
  }

  public int getId() {
    return id;
  }

}
