/*
 * Asks each selected VM for its currently active signal handlers through the GET_SIGNAL_HANDLERS
 * operation, sending an empty argument array, and prints the lines it returns.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintSignalHandlersCommand extends Command {

    public PrintSignalHandlersCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }
    
    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getHelpText() {
        return "Prints currently active signal handlers";
    }

    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return "print signal handlers";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = this.getSelectedVms();
        // Returns false at once when no VMs are selected, so nothing is printed.
        if (vms == null) {
            return false;
        }
        
        for (Vm vm : vms) {
        	// The header is added only when more than one VM is selected, to tell their blocks of
        	// output apart.
        	if(vms.length > 1) this.printVMHeader(vm);
            this.printLines(vm.performOperation(MonitorOperation.GET_SIGNAL_HANDLERS, new String[0]));
        }
        return true;
    }
}
