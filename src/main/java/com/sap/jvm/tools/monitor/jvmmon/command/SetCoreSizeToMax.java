package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command raises the current core file size of a selected VM to max, which is the hard limit.
 */
public class SetCoreSizeToMax extends Command {
  /**
   * Creates the set core size to max command.
   * 
   * @param jvmMon
   *          the monitoring console.
   */
  public SetCoreSizeToMax(final JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  @Override
  protected boolean executeInternal(final String[] args)
    throws InvalidVmException,
        IOException {
    // A null result means there is no VM to act on, so the command fails.
    final Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (final Vm vm : vms) {
      // Cluster type and id come from the current connection; only the VM index differs between
      // iterations.
      final int clusterTypeId = ClusterType.getConfigurationIndex(this.jvmMon.getClusterConnection()
          .getType());
      final int id = this.jvmMon.getClusterConnection().getId();
      // Raises the soft core file size limit to the hard limit for this VM.
      ClusterNatives.setCoreSizeToMax(clusterTypeId, id, vm.getVmIndex());
    }

    return true;
  }

  @Override
  public String getHelpText() {
    return "Set current soft limit of core size to hard limit";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "set core size to max";
  }
}
