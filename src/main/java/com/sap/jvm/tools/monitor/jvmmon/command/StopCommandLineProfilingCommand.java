/*
 * Stops command line profiling on every selected VM through a native cluster call. Each call is
 * addressed by three numbers: the configuration index of the current cluster connection's type,
 * that connection's id, and the VM's index. If no VMs are selected, it returns false without
 * calling anything.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command stops command line profiling for a VM.
 */
public class StopCommandLineProfilingCommand extends Command {

  /**
   * Creates the stop command line profiling command.
   * 
   * @param jvmMon
   *          the monitoring console.
   */
  public StopCommandLineProfilingCommand(final JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "Stops command line profiling of a VM";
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
    return "stop command line profiling";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    final Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (final Vm vm : vms) {
      // The type index and id are read from the console's current cluster connection on each pass,
      // so every VM in the loop is addressed within that connection.
      final int clusterTypeId = ClusterType.getConfigurationIndex(this.jvmMon.getClusterConnection()
          .getType());
      final int id = this.jvmMon.getClusterConnection().getId();
      ClusterNatives.stopCommandLineProfiling(clusterTypeId, id, vm.getVmIndex());
    }

    return true;
  }
}
