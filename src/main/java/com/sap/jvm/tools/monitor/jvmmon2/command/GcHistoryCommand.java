package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * {@link Command} implementation for dumping or printing the GC history of a VM.
 */
public class GcHistoryCommand extends Command {

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     * @param localOutput if <code>true</code>, the GC history will be printed to the local StdOut
     */
    public GcHistoryCommand(JvmMonConsole jvmMon, boolean localOutput) {
        // localOutput sets both the help section and the operation: printing registers
        // GET_GC_HISTORY, while dumping passes null.
        super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION,
                localOutput ? MonitorOperation.GET_GC_HISTORY : null);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return (localOutput() ? "Prints" : "Dumps") + " the GC history of a VM";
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
        // The opcode follows the same flag, so this class serves as two distinct commands, "print
        // gc history" and "dump gc history".
        return (localOutput() ? "print" : "dump") + " gc history";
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
        for (MonitoredVm vm : vms) {
            // In print mode the VM's own message is suppressed and the returned lines are printed
            // locally.
            if (localOutput()) {
                if (vms.length > 1) {
                    printVMHeader(vm);
                }
                printLines(vm.dumpGcHistory(false /* print message */).result);
            } else {
                // In dump mode the result is ignored and the VM prints its message itself.
                vm.dumpGcHistory(true /* print message */);
            }
        }
        return true;
    }
}
