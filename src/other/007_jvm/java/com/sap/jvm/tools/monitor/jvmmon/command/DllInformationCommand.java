/*
 * Prints or dumps information about the shared libraries loaded by the selected VMs. The
 * constructor flag picks print mode, with a monitor operation and output through printLines, or
 * dump mode, where each VM handles its own output.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class DllInformationCommand extends Command {
    public DllInformationCommand(JvmMonConsole jvmMon, boolean localOutput) {
        // The same flag sets both the command type and monitorOp, and through monitorOp it also
        // sets the text returned by getHelpText and getOpcode.
        super(jvmMon, localOutput ? Command.CommandType.VM_PRINT_OPERATION : Command.CommandType.VM_DUMP_OPERATION,
                localOutput ? MonitorOperation.GET_DLL_INFO : null);
    }

    @Override
    public String getHelpText() {
        return (this.localOutput() ? "prints" : "dumps") + " information about the loaded shared libraries of a VM";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return (this.localOutput() ? "print" : "dump") + " dll info";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null)
            return false;
        for (Vm vm:vms) {
            if (this.localOutput())
            {
                // A separating header is printed only when several VMs are selected.
                if (vms.length > 1)
                    printVMHeader(vm);
                // A null result makes printLines throw, and execute reports that the operation
                // gave no result.
                printLines(vm.getDllInformation());
            }
            else
            {
                vm.dumpDllInformation();
            }
        }

        return true;
    }
}
