/*
 * Sends the GET_MALLOCSTAT monitor operation, with an empty argument array, to each selected VM
 * and prints the lines it returns; the opcode, syntax and both help texts are one fixed string
 * each.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintMallocStatisticsCommand extends Command {

    public PrintMallocStatisticsCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }
    
    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getHelpText() {
        return "Prints malloc statistics";
    }

    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return "print mallocstat";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = this.getSelectedVms();
        // With no selection the command reports false and prints nothing.
        if (vms == null) return false;
        
        for(Vm vm : vms) {
            // Output is split by VM headers only when more than one VM is selected.
            if(vms.length > 1) this.printVMHeader(vm);
            this.printLines(vm.performOperation(MonitorOperation.GET_MALLOCSTAT, new String[0]));
        }
        
        return true;
    }

}
