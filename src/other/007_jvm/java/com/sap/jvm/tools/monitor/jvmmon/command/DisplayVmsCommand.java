/*
 * Console command that lists the VMs of the current cluster connection by handing that connection
 * to the console's own listing method; it needs no arguments and always reports success.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

public class DisplayVmsCommand extends Command {
    public DisplayVmsCommand(JvmMonConsole jvmMon) {
        super(jvmMon, Command.CommandType.JVMMON_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "displays the VMs in the cluster";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return "display vms";
    }

    @Override
    protected boolean executeInternal(String[] args) {
        // The connection is read from the console at run time, so the list reflects whichever
        // cluster is connected when the command runs.
        jvmMon.listClusterVMs(jvmMon.getClusterConnection());
        return true;
    }
}
