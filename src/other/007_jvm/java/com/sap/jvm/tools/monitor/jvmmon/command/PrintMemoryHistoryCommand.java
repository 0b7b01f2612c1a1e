/*
 * Requests GET_MEMHIST from each selected VM with no arguments and prints the returned lines; the
 * detailed help and syntax just reuse the short help text and the opcode.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintMemoryHistoryCommand extends Command {

    public PrintMemoryHistoryCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }
    
    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getHelpText() {
        return "Prints memory history";
    }

    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return "print memhist";
    }
    
    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = this.getSelectedVms();
        // A null selection gives false before any VM is asked.
        if (vms == null) return false;
        
        for(Vm vm : vms) {
        	// A single selected VM prints without a header; several VMs each get one before their
        	// lines.
        	if(vms.length > 1) this.printVMHeader(vm);
            this.printLines(vm.performOperation(MonitorOperation.GET_MEMHIST, new String[0]));
        }

        return true;
    }
}
