package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Requests GET_SYSTEM_PROPERTIES from every selected VM with no arguments and prints the returned
 * lines; both help texts and the syntax are fixed strings.
 */
public class PrintSystemPropertiesCommand extends Command {

    public PrintSystemPropertiesCommand(JvmMonConsole jvmMon) {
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
        return "Prints VM system properties";
    }

    @Override
    public String getOpcode() {
        return "print system properties";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = this.getSelectedVms();
        // If no VMs are selected, false is returned and no operation is sent.
        if (vms == null) {
            return false;
        }
        
        for(Vm vm : vms) {
        	// The VM header is printed only when several VMs are selected, so output for one VM is
        	// just its property lines.
        	if(vms.length > 1) this.printVMHeader(vm);
            this.printLines(vm.performOperation(MonitorOperation.GET_SYSTEM_PROPERTIES, new String[0]));
        }
        // Reached only after every VM has answered, since an exception from performOperation
        // propagates out of the loop.
        return true;
    }
}
