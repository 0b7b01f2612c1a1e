/*
 * Console command that asks each selected VM to deoptimize the activations of the methods named by
 * the user, and prints each VM's reply. It carries DEOPTIMIZE_METHOD as its monitor operation, so
 * support is checked against the selected VMs.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

public class DeoptimizeMethodCommand extends Command {
    private CommandStringArgument flagsArg;

    public DeoptimizeMethodCommand(JvmMonConsole jvmMon) {
        super(jvmMon, Command.CommandType.VM_PRINT_OPERATION, MonitorOperation.DEOPTIMIZE_METHOD);
        // Registers the method argument that parseArguments fills before executeInternal reads it.
        flagsArg = cmdArgs.addStringArgument("method", false, ".");
    }

    @Override
    public String getHelpText() {
        return "Deoptimize all activations of the named method(s).";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode() + " method=<method(s)>";
    }

    @Override
    public String getOpcode() {
        return "deoptimize";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null)
            return false;

        String methodString = flagsArg.getValue();
        // The method text is trimmed once and sent as the only element of the parameter array to
        // every selected VM.
        methodString = methodString.trim();
        for (Vm vm:vms) {
            if (vms.length > 1)
                printVMHeader(vm);
            // A null result makes printLines throw UnsupportedOperationException, which ends the
            // loop, so VMs later in the selection are not processed.
            printLines(vm.performOperation(MonitorOperation.DEOPTIMIZE_METHOD, new String[]{methodString}));
        }

        return true;
    }
}
