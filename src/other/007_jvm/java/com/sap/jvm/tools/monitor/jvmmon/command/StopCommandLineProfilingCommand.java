/*
 * Stops command-line profiling on every selected VM through the native cluster layer. Each VM is
 * addressed by the cluster's configuration index, the cluster id and its VM index, all read from
 * the current connection. Returns false only when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class StopCommandLineProfilingCommand extends Command {

  public StopCommandLineProfilingCommand(JvmMonConsole jvmMon) {
    super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "stops command line profiling of a VM";
  }

  @Override
  public String getDetailedHelpText() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "stop command line profiling";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();

    if (null == vms) {
      return false;
    }
    
    for (Vm vm : vms) {
      // Re-read on each iteration, but constant across the loop since the connection is not
      // switched here.
      int clusterTypeId = ClusterType.getConfigurationIndex(jvmMon.getClusterConnection().getType());
      int id            = jvmMon.getClusterConnection().getId();
      ClusterNatives.stopCommandLineProfiling0(clusterTypeId, id, vm.getVmIndex());
    }
    
    return true;
  }
}
