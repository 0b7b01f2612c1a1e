/*
 * Console command that asks each selected VM to deoptimize all methods and prints what the VM
 * returns. Because it carries DEOPTIMIZE_ALL as its monitor operation, isSupported reports it as
 * supported only when some selected VM supports that operation.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class DeoptimizeAllCommand extends Command {
    public DeoptimizeAllCommand(JvmMonConsole jvmMon) {
        super(jvmMon, Command.CommandType.VM_PRINT_OPERATION, MonitorOperation.DEOPTIMIZE_ALL);
    }

    @Override
    public String getHelpText() {
        return "Deoptimize all methods.";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return "deoptimizeall";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null)
            return false;

        for (Vm vm:vms) {
            if (vms.length > 1)
                printVMHeader(vm);
            // The operation takes no parameters, so an empty array is sent; a null result makes
            // printLines throw, and execute reports the command as failed.
            printLines(vm.performOperation(MonitorOperation.DEOPTIMIZE_ALL, new String[0]));
        }

        return true;
    }
}
