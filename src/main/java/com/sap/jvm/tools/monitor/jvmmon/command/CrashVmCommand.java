/*
 * Crashes every selected VM through the cluster natives, but only after the user confirms on the
 * console input. It gives the native call the cluster type index and id from the cluster
 * connection, with each VM's index. When no input stream exists or the answer is not "1", no VM is
 * touched and the command reports failure.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 *  Command object to abort all selected VMs
 *  when presenting a list of commands by monitor clients
 *
 */
public class CrashVmCommand extends Command {

  public CrashVmCommand(JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  public String getHelpText() {
    return "Crashes a VM";
  }

  public String getSyntax() {
    return getOpcode();
  }

  public String getDetailedHelpText() {
    return getHelpText();
  }

  public String getOpcode() {
    return "crash vm";
  }

  protected boolean executeInternal(String[] args) 
                    throws InvalidVmException, IOException {

    Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    boolean crash = false;

    // Without an input stream crash stays false, so nothing is crashed and execute prints "crash
    // vm failed."
    if (jvmMon.getInput() != null) {
      if (vms.length > 1) 
        System.out.print
          ("Do you really want to crash all selected VMs (1 = yes, 0 = no)? => ");
      else
        System.out.print
          ("Do you really want to crash the selected VM (1 = yes, 0 = no)? => ");
      // Only the exact text "1" confirms; answers such as "yes", " 1" or an empty line cancel.
      crash = jvmMon.getInput().readLine().equals("1");
    }

    if (crash) {
      for (Vm vm : vms) {
        int clusterTypeId = ClusterType.getConfigurationIndex(jvmMon.getClusterConnection().getType());
        int id = jvmMon.getClusterConnection().getId();
        ClusterNatives.crashVM(clusterTypeId, id, vm.getVmIndex());
      }
    }

    // The result is the confirmation itself, so a cancelled crash is reported as a failure.
    return crash;
  }

}
