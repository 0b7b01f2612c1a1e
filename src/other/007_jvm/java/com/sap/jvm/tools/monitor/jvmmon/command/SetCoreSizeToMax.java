/*
 * For every selected VM, asks the native cluster layer to raise the current core-size soft limit
 * to the hard limit. Each VM is addressed by the cluster's configuration index, the cluster id and
 * its own VM index. Returns false only when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class SetCoreSizeToMax extends Command {
  public SetCoreSizeToMax(JvmMonConsole jvmMon) {
    super(jvmMon, Command.CommandType.VM_PRINT_OPERATION);
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();

    if (null == vms) {
      return false;
    }
    
    for (Vm vm : vms) {
      // Type and id come from the current connection on each pass. The loop does not change that
      // connection, so they are identical for every VM.
      int clusterTypeId = ClusterType.getConfigurationIndex(jvmMon.getClusterConnection().getType());
      int id            = jvmMon.getClusterConnection().getId();
      ClusterNatives.setCoreSizeToMax0(clusterTypeId, id, vm.getVmIndex());
    }
    
    return true;
  }

  @Override
  public String getDetailedHelpText() {
    return "set current soft limit of core size to hard limit";
  }

  @Override
  public String getHelpText() {
    return "set current soft limit of core size to hard limit";
  }

  @Override
  public String getOpcode() {
    return "set core size to max";
  }
}
