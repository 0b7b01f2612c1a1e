/*
 * Requests a safepoint state dump for each selected VM through a native cluster call rather than
 * through a method on the Vm object. Each call is addressed by three numbers: the configuration
 * index of the cluster connection's type, the connection id, and the VM's index.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command dumps the safepoint state of the specified VM.
 */
public class DumpSafepointStateCommand extends Command {
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public DumpSafepointStateCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_DUMP_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Dumps information about the safepoint state of the specified VM";
    }

    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getOpcode() {
        return "dump safepoint state";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        for (Vm vm : vms) {
            // The type index and the id come from the console's shared cluster connection and are
            // looked up again on every iteration, although they do not depend on the VM.
            int clusterTypeId = ClusterType.getConfigurationIndex(jvmMon.getClusterConnection().getType());
            int id = jvmMon.getClusterConnection().getId();
            // Only the VM index changes between iterations, so each native call targets a
            // different selected VM.
            ClusterNatives.dumpSafepointState(clusterTypeId, id, vm.getVmIndex());
        }
        return true;
    }

}
