/*
 * One class backs two commands selected by the localOutput constructor flag: the print form
 * fetches each VM's hs-err-info and shows it on the console, while the dump form asks each VM to
 * write it out itself. The flag sets the command type, the attached monitor operation, the help
 * text and the opcode.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command prints or logs the current hs-err-info.
 */
public class HsErrInfoCommand extends Command {

    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     * @param localOutput true in case of print, otherwise dump
     */
    public HsErrInfoCommand(JvmMonConsole jvmMon, boolean localOutput) {
        // The dump form registers no monitor operation and passes null in place of
        // GET_HS_ERROR_INFO.
        super(jvmMon, 
              localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, 
                            localOutput ? MonitorOperation.GET_HS_ERROR_INFO : null);
    }

    @Override
    public String getHelpText() {
        return (localOutput() ? "Prints" : "Dumps") + " the hs-err-info of a VM"; 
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
        return (localOutput() ? "print" : "dump") + " hs_err_info";  
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        for (Vm vm : vms) {
            if (localOutput()) {
                // A VM header separates the outputs only when several VMs are selected.
                if (vms.length > 1) {
                    printVMHeader(vm);
                    }
                printLines(vm.getHsErrorInfo());
            } else {
                // Nothing is printed locally for the dump form, and an exception from one VM stops
                // the rest.
                vm.dumpHsErrorInfo();
            }
        }
        return true;
    }
}
