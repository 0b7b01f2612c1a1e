/*
 * Changes command line flags on every selected VM by sending one flags string through the cluster
 * natives. Command.execute parses the "flags" argument before executeInternal runs, so its value
 * is ready here. The cluster connection supplies a cluster type index and an id, and these, with
 * each VM's index, pick the target VM. Nothing is printed for each VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 *  Command object to change command line flags of all selected VMs
 *  when presenting a list of commands by monitor clients
 *
 */
public class ChangeCommandLineFlagsCommand extends Command {
  
  /**
   * Field initializers run after the Command constructor has finished, so the inherited cmdArgs
   * already exists when this argument registers itself in it.
   */
  private CommandStringArgument flagsArg = cmdArgs.addStringArgument("flags", false, "");

  public ChangeCommandLineFlagsCommand(JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  public String getHelpText() {
    return "Changes command line flags of a VM";
  }

  public String getSyntax() {
    return getOpcode() + " flags=\"<flag_1> ... <flag_n>\"";
  }

  public String getDetailedHelpText() {
    return getHelpText() + ".\n\n" +
           "Example:\n" +
           "  change command line flag flags=-XX:+LogCompilation";
  }

  public String getOpcode() {
    return "change command line flag";
  }

  protected boolean executeInternal(String[] args) 
                    throws InvalidVmException, IOException {
    
    Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    String flags = flagsArg.getValue();

    for (Vm vm : vms) {
      // The cluster type index and id come from the console's single cluster connection, so every
      // VM in the loop gets the same pair; only the VM index differs.
      int clusterTypeId = ClusterType.getConfigurationIndex(jvmMon.getClusterConnection().getType());
      int id = jvmMon.getClusterConnection().getId();
      ClusterNatives.changeCommandLineFlags(clusterTypeId, id, vm.getVmIndex(), flags);
    }

    // True here means only that at least one VM was selected; an empty selection returns false
    // earlier, and execute then prints "change command line flag failed."
    return true;
  }

}
