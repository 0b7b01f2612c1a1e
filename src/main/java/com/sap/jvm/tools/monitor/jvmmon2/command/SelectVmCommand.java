/*
 * Changes which VMs of the attached cluster later commands act on by building a new
 * ClusterConnection and switching the console to it. One class serves two commands, chosen by
 * allCmd. "select vm" picks one VM by index or through an interactive menu, and "select vm all"
 * uses index -1 for the whole cluster. Every failure path prints a reason to stderr and returns
 * false.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.monitor.jvmmon2.ClusterConnection;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;

/**
 * Select a vm in the cluster
 */
public class SelectVmCommand extends Command {

    /**
     * Fixed at construction; it decides the opcode, help text, syntax, and whether the vmId
     * argument exists.
     */
    private final boolean allCmd;
    /**
     * Remains null for the all-VMs variant and is only read in the single-VM branch.
     */
    private CommandIntegerArgument vmIdArg;

    public SelectVmCommand(JvmMonConsole jvmMon, boolean allCmd) {
        super(jvmMon, CommandType.VM_CLUSTER_OPERATION);
        this.allCmd = allCmd;
        if (!allCmd) {
            // When no value is parsed, vmId falls back to 0.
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
    protected boolean executeInternal(String[] args) throws IOException {

        ClusterConnection curConnection = jvmMon.getClusterConnection();
        String[] usedArgs = args;
        // This reason stays "unknown" when the menu or the switch fails without a more specific
        // cause.
        String errorReason = "unknown";

        if (!allCmd) {
            // select single VM (possibly with menu)
            if (usedArgs.length == 0 && jvmMon.getInput() != null) {
                // If the menu gives no connection or the switch is refused, control falls through
                // to the error message with the reason "unknown".
                ClusterConnection newConnection = jvmMon.selectVm(curConnection.getHostConnection());
                if (newConnection != null && jvmMon.switchToClusterConnection(newConnection)) {
                    return true;
                }
            } else {
                // single VM mode directly from command line
                if (!jvmMon.getClusterConnection().isCluster()) {
                    errorReason = "jvmmon is not attached to a cluster";
                } else {
                    // The value comes from parseArguments, which also runs when no arguments are
                    // given and no input is available, so vmId then falls back to its default of
                    // 0.
                    int clusterIndex = vmIdArg.getValue();
                    ClusterConnection newConnection = new ClusterConnection(curConnection.getHostConnection(), curConnection.getId(), clusterIndex);
                    if (jvmMon.switchToClusterConnection(newConnection)) {
                        return true;
                    }
                    errorReason = "parameter 'index' missing or invalid";
                }
            }

        } else {
            // select all VMs -> switch to cluster connection
            if (!jvmMon.getClusterConnection().isCluster()) {
                errorReason = "jvmmon is not attached to a cluster";
            } else {
                // The host and cluster id are kept from the current connection; only the index
                // changes, to -1.
                ClusterConnection newConnection = new ClusterConnection(curConnection.getHostConnection(), curConnection.getId(), -1);
                if (jvmMon.switchToClusterConnection(newConnection)) {
                    return true;
                }
            }
        }

        // Reached only when no branch returned true, and the message names whichever opcode
        // variant ran.
        System.err.println(getOpcode() + " failed: " + errorReason);
        return false;
    }

    @Override
    protected void parseArguments(String[] args) throws IllegalArgumentException {
        // Parsing is skipped only when there are no arguments and an input reader exists, because
        // the menu branch then collects the choice.
        if (args.length > 0 || jvmMon.getInput() == null) {
            // parse if anything given, otherwise no menu is used so that we don't need to wait for a valid input
            cmdArgs.parse(args, jvmMon.getInput());
        }
    }
}
