/*
 * Terminates the selected VMs after an interactive yes/no prompt on the console input. Without an
 * input reader, or with any answer other than exactly 1, no VM is exited and the command returns
 * false.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command terminates the specified VMs.
 */
public class ExitVmCommand extends Command  {
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public ExitVmCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_MISC_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Exits a VM";
    }

    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getOpcode() {
        return "exit vm";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        // Starts as false, so a missing console input reader never ends a VM without confirmation.
        boolean exit = false;
        if (jvmMon.getInput() != null) {
            if (vms.length > 1)
                System.out.print("Do you really want to exit all selected VMs (1 = yes, 0 = no)? => ");
            else 
                System.out.print("Do you really want to exit the selected VM (1 = yes, 0 = no)? => ");
            exit = "1".equals(jvmMon.getInput().readLine());
        }
        if (exit) {
            for (Vm vm : vms) {
                // Each VM is asked to exit with status 1, one after another.
                vm.exit(1);
            }
        }
        return exit;
    }

}
