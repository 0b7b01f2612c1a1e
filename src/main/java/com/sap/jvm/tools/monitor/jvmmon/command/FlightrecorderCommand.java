/*
 * Prints the most recent flight recorder entries of each selected VM, with the number of entries
 * taken from the num argument. When several VMs are selected, each block of output is preceded by
 * a VM header so the lines can be told apart.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;

/**
 * This command prints the latest part of the VM's
 * flight recorder log.
 */
public class FlightrecorderCommand extends Command {
    
    /**
     * The number of the latest lines of flight 
     * recorder log to be printed
     */
    private CommandIntegerArgument numArg = cmdArgs.addIntegerArgument("num", true, 50);

    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public FlightrecorderCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.GET_FLIGHT_RECORDER);
    }

    @Override
    public String getHelpText() {
        return "Prints part of the flight recorder of a VM";
    }

    @Override
    public String getSyntax() {
        return getOpcode() + " [num=<numLastEntries>]";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getOpcode() {
        return "print flight recorder";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        int numLastEntries = numArg.getValue();
        // A count of zero or less prints nothing, yet the command still returns true.
        if (numLastEntries > 0) {
            for (Vm vm : vms) {
                // A header is printed only when more than one VM is selected; a single VM's output
                // appears without one.
                if (vms.length > 1) {
                    printVMHeader(vm);
                }
                // For example, num=10 asks each VM for its last 10 entries and prints the returned
                // lines as they come.
                printLines(vm.getFlightrecorder(numLastEntries));
            }
        }
        return true;
    }

}
