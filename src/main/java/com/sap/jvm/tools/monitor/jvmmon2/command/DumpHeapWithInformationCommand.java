package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * {@link Command} implementation for dumping the heap of a VM with information describing the heap dump.
 */
public class DumpHeapWithInformationCommand extends Command {

    /**
     * Argument for specifying the additional information
     */
    private CommandStringArgument infoArg = cmdArgs.addStringArgument("info", false, "");

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public DumpHeapWithInformationCommand(JvmMonConsole jvmMon) {
        // The info argument is registered by a field initializer, which runs only after this super
        // call returns, so cmdArgs is already set up.
        super(jvmMon, CommandType.VM_DUMP_OPERATION);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Dumps the heap and additional information describing the heap of a VM";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
     */
    @Override
    public String getSyntax() {
        return getOpcode() + " info=<info>";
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
        return "dump heap with info";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        // A null selection returns false before the info argument is read.
        MonitoredVm[] vms = getSelectedVms();
        if (vms == null) {
            return false;
        }

        // Read once before the loop, so every selected VM gets the same info text.
        String info = infoArg.getValue();

        // VMs are handled in order; an IOException from one stops the loop and skips the remaining
        // VMs.
        for (MonitoredVm vm : vms) {
            vm.dumpHeap(true /* print message */, info);
        }
        return true;
    }

}
