/*
 * Switches the console's active cluster connection either to one VM chosen by index or to all VMs
 * of the attached cluster. The allCmd flag, fixed at construction, decides which of these two
 * forms an instance is. parseArguments skips parsing when the console is interactive and no
 * arguments were given, so executeInternal then lets the console pick a VM. Otherwise
 * executeInternal builds a new connection from the current host connection and cluster id and
 * hands it to switchToClusterConnection. Every failure path ends by printing the opcode and a
 * reason to stderr and returning false.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.tools.monitor.jvmmon.ClusterConnection;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandIntegerArgument;

import java.io.IOException;

public class SelectVmCommand extends Command {
  /**
   * Chosen once per instance and read by every method to choose the opcode, help text and
   * execution branch.
   */
  private final boolean allCmd;
  /**
   * Stays null for the all form, which never reads it.
   */
  private CommandIntegerArgument vmIdArg;
  
  public SelectVmCommand(JvmMonConsole jvmMon, boolean allCmd) {
    super(jvmMon, Command.CommandType.JVMMON_OPERATION);
    this.allCmd = allCmd;
    if(!allCmd){
      // The help text brackets vmId as optional, and 0 is registered as its default.
      vmIdArg = cmdArgs.addIntegerArgument("vmId", true, 0);
    }
  }

  @Override
  public String getHelpText() {
    return allCmd ? "selects all VMs in the cluster" : "selects a VM (in the cluster)";
  }

  @Override
  public String getDetailedHelpText() {
    return allCmd ? getOpcode() : getOpcode() + " [vmId=<index>]";
  }

  @Override
  public String getOpcode() {
    return allCmd ? "select vm all" : "select vm";
  }

  @Override
  protected boolean executeInternal(String[] args_) throws IOException {
    ClusterConnection curConnection = jvmMon.getClusterConnection();
    String errorReason = "unknown";
    
    if (!allCmd){
      
      // no arguments for interactive mode
      if (args_.length == 0 && jvmMon.getInput() != null) {

        // get new connection and switch
        ClusterConnection newConnection = jvmMon.selectVm(curConnection.getHostConnection());
        // If no VM is picked (null) or the switch is refused, control falls through to the shared
        // error print, whose reason is still "unknown".
        if (newConnection != null && jvmMon.switchToClusterConnection(newConnection)) {
            return true;
        }

      // cluster mode?    
      } else if (jvmMon.getClusterConnection().getType() != ClusterType.CLUSTER_TYPE_INSTANCE) {
        
        // Selecting by index is only attempted when the current connection's type is
        // CLUSTER_TYPE_INSTANCE.
        errorReason = "jvmmon is not attached to a cluster";
        
      // command line mode -> non interactive mode
      } else {

        // For example, "select vm vmId=2" yields a connection with the same host and cluster id
        // but VM index 2.
        int clusterIndex = vmIdArg.getValue();
        ClusterConnection newConnection = new ClusterConnection(curConnection.getHostConnection(), curConnection.getId(), clusterIndex);
        if (jvmMon.switchToClusterConnection(newConnection)) {
          return true;
        } else {
          errorReason = "parameter 'index' missing or invalid";
        }
      }
    } else {
      if (jvmMon.getClusterConnection().getType() != ClusterType.CLUSTER_TYPE_INSTANCE) {
        errorReason = "jvmmon is not attached to a cluster";
      } else {
        // Index -1 is passed instead of a VM index, and the all form depends on that value.
        ClusterConnection newConnection = new ClusterConnection(curConnection.getHostConnection(), curConnection.getId(), -1);
        if (jvmMon.switchToClusterConnection(newConnection)) {
          return true;
        }
      }
    }
    
    // This is the single exit for every branch that did not return true.
    System.err.println(getOpcode() + " failed: " + errorReason);
    return false;
  }

  @Override
  protected void parseArguments(String[] args) throws IllegalArgumentException {

    // no parsing in interactive mode
    if (args.length > 0 || jvmMon.getInput() == null) {
      // Arguments are parsed whenever there are some or no console input exists. This makes
      // non-interactive runs fall back to the vmId default.
      cmdArgs.parse(args, jvmMon.getInput());
    }
  }
}
