/*
 * Prints or dumps a detailed class statistic of the selected VMs, with the mode chosen by the
 * constructor flag. The print variant returns lines that go through printLines. The dump variant
 * has no monitor operation and asks each VM to dump the statistic itself, so nothing is printed
 * here.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class DetailedClassStatisticCommand extends Command {
    public DetailedClassStatisticCommand(JvmMonConsole jvmMon, boolean localOutput) {
        // The flag fixes the command type and whether a monitor operation is set; localOutput()
        // later reads the mode back from that operation being non-null.
        super(jvmMon, localOutput ? Command.CommandType.VM_PRINT_OPERATION : Command.CommandType.VM_DUMP_OPERATION,
                localOutput ? MonitorOperation.GET_CLASS_STATISTIC : null);
    }

    @Override
    public String getHelpText() {
        return (this.localOutput() ? "prints" : "dumps") + " detailed the class statistic of a VM";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return (this.localOutput() ? "print" : "dump") + " detailed class statistic";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null)
            return false;
        for (Vm vm:vms) {
            if (this.localOutput())
            {
                // The per-VM header appears only when more than one VM is selected.
                if (vms.length > 1)
                    printVMHeader(vm);
                printLines(vm.getDetailedClassStatistic());
            }
            else
            {
                // In dump mode nothing comes back to the console for this VM.
                vm.dumpDetailedClassStatistic();
            }
        }

        return true;
    }
}
