/*
 * Extends a VM connection with the InstanceClusterInfo of the instance the VM was listed under, so
 * both travel together.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.vm.Vm;

public class InstanceVmClusterConnection extends VmClusterConnection {

  private InstanceClusterInfo info;

  public InstanceVmClusterConnection(ClusterConnection connection, InstanceClusterInfo info, Vm vm) {
    super(connection, vm);
    this.info = info;
  }

  public InstanceClusterInfo getInfo() {
    return info;
  }

}
