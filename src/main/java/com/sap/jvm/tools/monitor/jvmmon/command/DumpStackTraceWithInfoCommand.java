/*
 * Asks each selected VM to print a stack dump of its threads, annotated with the text given in the
 * info argument. The selection comes from the base class, and the info value is read once and
 * handed unchanged to printStackDump for every VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * This command dumps the stack trace of all threads, including
 * additional information.
 */
public class DumpStackTraceWithInfoCommand extends Command {

    /**
     * Additional information for the stack dump, optional
    */
    private CommandStringArgument infoArg = cmdArgs.addStringArgument("info", false, "");

    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public DumpStackTraceWithInfoCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_DUMP_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Dumps the stacks of all threads with additional information";
    }

    @Override
    public String getSyntax() {
        return getOpcode() + " info=<info>";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getOpcode() {
        return "dump stacktrace with info";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        // With no selection the command returns false and no dump is requested.
        if (vms == null)
            return false;
        String info = infoArg.getValue();
        for (Vm vm : vms) {
            // An exception from one VM aborts the loop, so VMs later in the array get no dump.
            vm.printStackDump(info);
        }
        return true;
    }

}
