/*
 * Requests a maximum-compaction garbage collection in every selected VM in turn, printing nothing
 * of its own. It matches the plain forced-GC command except that it calls forceMaxGc on each VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command forces a full GC (max compaction).
 */
public class ForceMaxGcCommand extends Command {
    
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public ForceMaxGcCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_GC_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Forces a maximum compaction garbage collection";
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
        return "force max gc";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        for (Vm vm : vms) {
            // Calls run one after another, and a thrown InvalidVmException or IOException ends the
            // loop early, leaving the remaining VMs untouched.
            vm.forceMaxGc();
        }
        return true;
    }
}
