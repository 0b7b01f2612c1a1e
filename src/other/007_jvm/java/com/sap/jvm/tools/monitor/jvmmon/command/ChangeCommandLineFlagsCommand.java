/*
 * Console command that sends a user-supplied string of command line flags to each selected VM
 * through a native cluster call. It is built without a monitor operation, so Command.isSupported
 * always reports it as supported and output is not routed through printLines.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

public class ChangeCommandLineFlagsCommand extends Command {
    private CommandStringArgument flagsArg;

    public ChangeCommandLineFlagsCommand(JvmMonConsole jvmMon) {
        super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
        // Registers the flags argument that parseArguments fills before executeInternal reads its
        // value.
        flagsArg = cmdArgs.addStringArgument("flags", false, "");
    }

    @Override
    public String getHelpText() {
        return "changes command line flags of a VM";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode() + " flags=\"<flag_1> ... <flag_n>\"";
    }

    @Override
    public String getOpcode() {
        return "change command line flag";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null)
            return false;

        // The string is passed on untrimmed and is the same for every selected VM.
        String flags = flagsArg.getValue();
        for (Vm vm:vms) {
            // The native call identifies its target by the cluster type index, the cluster id and
            // the VM index, and the first two are read again from the current cluster connection
            // for each VM.
            int clusterTypeId = ClusterType.getConfigurationIndex(this.jvmMon.getClusterConnection().getType());
            int id = this.jvmMon.getClusterConnection().getId();
            ClusterNatives.changeCommandLineFlags0(clusterTypeId, id, vm.getVmIndex(), flags);
        }

        return true;
    }
}
