/*
 * Registers a console command that asks every selected VM to write a heap dump, passing along the
 * free-text value of the info argument. The base class supplies the argument list and the VM
 * selection, and executeInternal reads the argument once before calling dumpHeap on each VM in
 * order.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * This command dumps a VM's heap and additional
 * information describing the state of the heap.
 */
public class DumpHeapWithInformationCommand extends Command {
    
    /**
     * Additional information about the heap, optional
     */
    private CommandStringArgument infoArg = cmdArgs.addStringArgument("info", false, "");
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public DumpHeapWithInformationCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_DUMP_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Dumps the heap and additional information describing the heap of a VM";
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
        return "dump heap with info";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        // A null selection ends the command with false before any dump is requested.
        if (vms == null) 
            return false;
        // The info value is read once before the loop, so every VM receives the same text.
        String info = infoArg.getValue();
        for (Vm vm : vms) {
            // If one VM throws InvalidVmException or IOException, the loop stops and VMs later in
            // the array are not dumped.
            vm.dumpHeap(info);
        }
        return true;
    }

}
