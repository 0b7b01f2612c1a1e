/*
 * Pairs a Vm with the ClusterConnection it was obtained through, so a selection carries both the
 * VM and the host it came from.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;

public class VmClusterConnection {

  private ClusterConnection connection;

  private Vm vm;

  public VmClusterConnection(ClusterConnection connection, Vm vm) {
    this.connection = connection;
    this.vm = vm;
  }

  public ClusterConnection getConnection() {
    return connection;
  }

  public Vm getVm() {
    return vm;
  }

  /**
   * Matches on host, port and pid, and a VM whose state can no longer be read never matches. It
   * does not override equals, so hash-based collections still compare by identity.
   */
  public boolean isEqual(Object o) {
    if (o instanceof VmClusterConnection) {
      VmClusterConnection vcc = (VmClusterConnection) o;
      try {
        return vcc.getConnection().getHostname().equals(connection.getHostname()) && vcc.getConnection().getPort() == connection.getPort()
            && vcc.getVm().getStateInfo().getPid() == vm.getStateInfo().getPid();
      } catch (InvalidVmException e) {
        return false;
      }
    }
    return false;
  }
}
