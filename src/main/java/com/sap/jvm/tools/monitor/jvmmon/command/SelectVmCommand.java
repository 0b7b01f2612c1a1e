package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.tools.monitor.jvmmon.ClusterConnection;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;

/**
 * This command selects a VM in the cluster.
 */
public class SelectVmCommand extends Command {
  /**
   * Chosen at construction: true gives the "select vm all" variant, false the indexed "select vm"
   * variant.
   */
  private final boolean allCmd;

  /**
   * Stays null when allCmd is true, and is only read on the non-all path.
   */
  private CommandIntegerArgument vmIdArg;

  /**
   * Creates the select command.
   * 
   * @param jvmMon
   *          the monitoring console.
   * @param allCmd
   *          select VM-selection all or a specific one
   */
  public SelectVmCommand(final JvmMonConsole jvmMon, final boolean allCmd) {
    super(jvmMon, CommandType.VM_CLUSTER_OPERATION);
    this.allCmd = allCmd;

    if (!allCmd) {
      vmIdArg = cmdArgs.addIntegerArgument("vmId", true, 0);
    }
  }

  @Override
  public String getHelpText() {
    return allCmd ? "Selects all VMs in the cluster" : "Selects a VM (in the cluster)";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getSyntax() {
    return allCmd ? getOpcode() : getOpcode() + " [vmId=<index>]";
  }

  @Override
  public String getOpcode() {
    return allCmd ? "select vm all" : "select vm";
  }

  @Override
  protected boolean executeInternal(final String[] args) throws IOException {
    final ClusterConnection curConnection = this.jvmMon.getClusterConnection();
    ClusterConnection newConnection;

    String[] usedArgs = args;

    // Stays "unknown" when interactive selection is aborted or a switch fails, and when the
    // all-VMs switch fails.
    String errorReason = "unknown";
    if (!allCmd) {
      // check, whether an index was specified or show available ones and ask for index
      if (usedArgs.length == 0 && this.jvmMon.getInput() != null) {
        // let the user pick a VM interactively
        newConnection = this.jvmMon.selectVm(curConnection.getHostConnection());

        // check, whether the select was successful or aborted
        if (newConnection != null && this.jvmMon.switchToClusterConnection(newConnection)) {
          return true;
        }
      } else {
        // check, whether jvmmon is attached to a cluster or complain about otherwise
        if (this.jvmMon.getClusterConnection().getType() != ClusterType.CLUSTER_TYPE_INSTANCE) {
          errorReason = "jvmmon is not attached to a cluster";
        } else {
          // get index value and select VM by index
          int clusterIndex = this.vmIdArg.getValue();
          // Keeps the host connection and cluster id of the current connection; only the VM index
          // changes.
          newConnection = new ClusterConnection(curConnection.getHostConnection(),
                                                curConnection.getId(),
                                                clusterIndex);
  
          if (this.jvmMon.switchToClusterConnection(newConnection)) {
            return true;
          }
  
          // Reached when the switch rejects the index, including the default index when no vmId
          // was given.
          errorReason = "parameter 'index' missing or invalid";
        }
      }
    } else {
      // select all VMs
      if (this.jvmMon.getClusterConnection().getType() != ClusterType.CLUSTER_TYPE_INSTANCE) {
        errorReason = "jvmmon is not attached to a cluster";
      } else {
        // Index -1 selects all VMs of the cluster.
        newConnection = new ClusterConnection(curConnection.getHostConnection(),
                                              curConnection.getId(),
                                              -1 // VM_ID_ALL
        );

        if (this.jvmMon.switchToClusterConnection(newConnection)) {
          return true;
        }
      }
    }

    // reaching this point means there was a problem
    System.err.println(getOpcode() + " failed: " + errorReason);
    return false;
  }

  @Override
  protected void parseArguments(final String[] args) throws IllegalArgumentException {
    // tolerate no args when calling directly as a command
    if (args.length > 0 || this.jvmMon.getInput() == null) {
      // With empty args and an input source, parsing is skipped so executeInternal can prompt;
      // without input, empty args are still parsed.
      this.cmdArgs.parse(args, this.jvmMon.getInput());
    }
  }
}
