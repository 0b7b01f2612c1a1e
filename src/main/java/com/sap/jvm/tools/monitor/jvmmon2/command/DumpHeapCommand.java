package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * {@link Command} implementation for dumping the heap of a VM.
 */
public class DumpHeapCommand extends Command {

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public DumpHeapCommand(JvmMonConsole jvmMon) {
        // Registered as a dump operation with no MonitorOperation, unlike the print commands that
        // pass one.
        super(jvmMon, CommandType.VM_DUMP_OPERATION);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Dumps the heap of a VM";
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
        return "dump heap";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @SuppressWarnings("deprecation")
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        // A null selection ends the command with false before any VM is dumped.
        MonitoredVm[] vms = getSelectedVms();
        if (vms == null) {
            return false;
        }
        // VMs are dumped one after another; an IOException from one ends the loop, so later VMs
        // are not dumped.
        for (MonitoredVm vm : vms) {
            vm.dumpHeap(true /* print message */);
        }
        return true;
    }

}
