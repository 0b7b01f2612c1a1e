/*
 * Console command that crashes the selected VMs through a native cluster call. It first asks the
 * user to confirm on the console input, and it acts only on an explicit yes. The return value is
 * the confirmation, so a declined or impossible prompt is reported as a failed command.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class CrashVmCommand extends Command {
    public CrashVmCommand(JvmMonConsole jvmMon) {
        super(jvmMon, Command.CommandType.VM_ADMINISTRATION);
    }

    @Override
    public String getHelpText() {
        return "crashes a VM";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return "crash vm";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null)
            return false;

        boolean crash = false;
        // Without an input source no question can be asked, so crash stays false, no VM is touched
        // and execute prints the failure line.
        if (jvmMon.getInput() != null) {
            if (vms.length > 1)
                System.out.print("Do you really want to crash all selected VMs (1 = yes, 0 = no)? => ");
            else
                System.out.print("Do you really want to crash the selected VM (1 = yes, 0 = no)? => ");
            // Only the exact text "1" confirms; input such as "yes" or " 1" counts as no.
            crash = jvmMon.getInput().readLine().equals("1");
        }
        if (crash) {
            for (Vm vm:vms) {
                // The target is identified by the cluster type index, the cluster id and the VM
                // index, and the first two are read again from the current cluster connection for
                // each VM.
                int clusterTypeId = ClusterType.getConfigurationIndex(this.jvmMon.getClusterConnection().getType());
                int id = this.jvmMon.getClusterConnection().getId();
                ClusterNatives.crashVM0(clusterTypeId, id, vm.getVmIndex());
            }
        }

        return crash;
    }
}
