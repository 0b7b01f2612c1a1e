package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;

/**
 * {@link Command} implementation for printing the flight recorder of a VM.
 */
public class FlightrecorderCommand extends Command {
    
    /**
     * Number of last flight recorder entries printed.
     */
    private CommandIntegerArgument numArg = cmdArgs.addIntegerArgument("num", true, 50);

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public FlightrecorderCommand(JvmMonConsole jvmMon) {
        // Carries GET_FLIGHT_RECORDER as its MonitorOperation, like the other print commands.
        super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.GET_FLIGHT_RECORDER);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Prints part of the flight recorder of a VM";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
     */
    @Override
    public String getSyntax() {
        return getOpcode() + " [num=<numLastEntries>]";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
     */
    @Override
    public String getOpcode() {
        return "print flight recorder";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        MonitoredVm[] vms = getSelectedVms();
        if (vms == null) {
            return false;
        }
        // num is optional in the syntax.
        int numLastEntries = numArg.getValue();
        // A num of zero or less prints nothing for any VM, yet the command still returns true.
        if (numLastEntries > 0) {
            for (MonitoredVm vm : vms) {
                // The per-VM header appears only when several VMs are selected, so output for a
                // single VM has no header.
                if (vms.length > 1) {
                    printVMHeader(vm);
                }
                // false stops the VM from printing its own message; instead the returned lines are
                // printed here, e.g. num=50 prints the last 50 entries.
                printLines(vm.dumpEventLog(false /* print message */, numLastEntries).result);
            }
        }
        return true;
    }
}
