/*
 * One class serves two commands chosen by the localOutput constructor flag: print gc history
 * fetches each VM's GC history and prints it on the console, while dump gc history asks each VM to
 * write the history out itself. The flag decides the command type, whether a monitor operation is
 * attached, the help text and the opcode.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command prints or writes out the VM's GC History.
 */
public class GcHistoryCommand extends Command {

    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     * @param localOutput true in case of print, otherwise dump
     */
    public GcHistoryCommand(JvmMonConsole jvmMon, boolean localOutput) {
        // Only the print form is tied to the GET_GC_HISTORY operation; the dump form passes null.
        super(jvmMon, 
              localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, 
                            localOutput ? MonitorOperation.GET_GC_HISTORY : null);
    }

    @Override
    public String getHelpText() {
        return (localOutput() ? "Prints" : "Dumps") + " the GC history of a VM"; 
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
        return (localOutput() ? "print" : "dump") + " gc history";  
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        for (Vm vm : vms) {
            // In the print form each VM's lines are fetched and printed, with a header only when
            // more than one VM is selected.
            if (localOutput()) {
                if (vms.length > 1) {
                    printVMHeader(vm);
                }
                printLines(vm.getGcHistory());
            } else {
                // The dump form prints nothing locally, and an exception here stops the remaining
                // VMs.
                vm.dumpGcHistory();
            }
        }
        return true;
    }
}
