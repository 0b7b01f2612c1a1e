/*
 * Console command that fetches the system properties of each selected VM and prints them through
 * the shared output, with a header per VM when several are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintSystemPropertiesCommand extends Command {

    public PrintSystemPropertiesCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_PRINT_OPERATION);
    }

    public String getDetailedHelpText() {
        return getHelpText();
    }

    public String getSyntax() {
        return getOpcode();
    }

    public String getHelpText() {
        return "Prints VM system properties";
    }

    public String getOpcode() {
        return "print system properties";
    }

    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {

        Vm[] vms = getSelectedVms();
        // getSelectedVms() maps an empty selection to null, so having no selection ends here and
        // execute() prints the failure message.
        if (vms == null) return false;

        for (Vm vm : vms) {
            if (vms.length > 1) {
                printVMHeader(vm);
            }
            // A null result makes printLines throw, which stops the loop for the remaining VMs.
            printLines(vm.performOperation(MonitorOperation.GET_SYSTEM_PROPERTIES));
        }
        return true;
    }

}
