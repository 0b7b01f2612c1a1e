/*
 * Prints or dumps code blob information of the selected VMs for a name given by the user, in print
 * mode or dump mode as chosen by the constructor flag. A trailing '!' in the name requests
 * detailed output. The name and detail flag are parsed once and then used for every selected VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

public class CodeBlobsCommand extends Command {
    private CommandStringArgument flagsArg;

    public CodeBlobsCommand(JvmMonConsole jvmMon, boolean localOutput) {
        super(jvmMon, localOutput ? Command.CommandType.VM_PRINT_OPERATION : Command.CommandType.VM_DUMP_OPERATION,
                localOutput ? MonitorOperation.GET_CODE_BLOBS : null);
        // Registers the name argument that parseArguments fills before executeInternal reads it.
        flagsArg = cmdArgs.addStringArgument("name", false, ".");
    }

    @Override
    public String getHelpText() {
        return (this.localOutput() ? "prints" : "dumps") + " (detailed) information about code blobs";
    }

    @Override
    public String getDetailedHelpText() {
        return getOpcode() + " name=<name>[!]";
    }

    @Override
    public String getOpcode() {
        return (this.localOutput() ? "print" : "dump") + " codeblobs";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null)
            return false;

        String name = flagsArg.getValue();
        name = name.trim();
        boolean showDetails = false;
        // For example, the input "  foo! " is trimmed to "foo!", the '!' is found at index 3, the
        // name becomes "foo" and showDetails is true; anything after the first '!' is dropped, so
        // "a!b" gives "a".
        int indexOfShowDetailsMarker = name.indexOf('!');
        if (indexOfShowDetailsMarker != -1) {
            showDetails = true;
            name = name.substring(0, indexOfShowDetailsMarker);
        }
        for (Vm vm:vms) {
            if (this.localOutput())
            {
                if (vms.length > 1)
                    printVMHeader(vm);
                // Print mode returns the lines to this console, with a per-VM header when more
                // than one VM is selected; in dump mode the VM handles the output itself.
                printLines(vm.getCodeblobs(name, showDetails));
            }
            else
            {
                vm.dumpCodeblobs(name, showDetails);
            }
        }

        return true;
    }
}
