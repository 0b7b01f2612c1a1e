package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * {@link Command} implementation for exiting a JVM.
 */
public class ExitVmCommand extends Command {

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public ExitVmCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_MISC_OPERATION);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Exits a VM";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
     */
    @Override
    public String getSyntax() {
        return getOpcode();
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
        return "exit vm";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @SuppressWarnings("deprecation")
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        MonitoredVm[] vms = getSelectedVms();
        if (vms == null) {
            return false;
        }

        // Stays false when there is no input source, so a non-interactive run never exits a VM and
        // the command returns false.
        boolean exit = false;

        // Ask for confirmation only if an input is available.
        if (jvmMon.getInput() != null) {
            // Only the prompt wording differs; one answer covers every selected VM.
            if (vms.length > 1) {
                System.out.print("Do you really want to exit all selected VMs (1 = yes, 0 = no)? => ");
            } else {
                System.out.print("Do you really want to exit the selected VM (1 = yes, 0 = no)? => ");
            }

            // Get user confirmation
            exit = "1".equals(jvmMon.getInput().readLine());
        }

        // Only an exact "1" confirms. "yes", " 1" or end of input (readLine giving null) all
        // cancel.
        if (exit) {
            for (MonitoredVm vm : vms) {
                // Each VM is told to exit with status 1 using FORCED_OS.
                vm.exitVm(1, MonitoredVm.ExitType.FORCED_OS);
            }
        }
        // false reports that the exit was declined or could not be confirmed.
        return exit;
    }
}
