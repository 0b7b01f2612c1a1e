/*
 * Triggers a full garbage collection in each selected VM, one VM after another. Nothing is
 * printed, and the command returns false only when there is no selection.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command forces a full GC.
 */
public class ForceGcCommand extends Command {
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public ForceGcCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_GC_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Forces a full garbage collection";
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
        return "force gc";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        for (Vm vm : vms) {
            // An exception from a VM stops the loop, so later VMs in the selection are not
            // collected.
            vm.forceGc();
        }
        return true;
    }

}
