/*
 * Sends GET_SYSTEM_INFORMATION to each selected VM with the single argument "full" and prints the
 * lines it returns; the detailed help and the syntax just reuse the short help and the opcode.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * The command takes no arguments of its own.
 */
public class PrintSystemInfoCommand extends Command {

    public PrintSystemInfoCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }
    
    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getHelpText() {
        return "Prints system information";
    }

    @Override
    public String getOpcode() {
        return "print system information";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = this.getSelectedVms();
        if (vms == null) return false;
        
        for (Vm vm : vms) {
        	if(vms.length > 1) this.printVMHeader(vm);
            // The "full" argument is fixed here, and the user cannot change it, since this command
            // registers no arguments.
            this.printLines(vm.performOperation(MonitorOperation.GET_SYSTEM_INFORMATION, new String[] {"full"}));
        }
        return true;
    }
}
