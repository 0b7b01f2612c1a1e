package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * {@link Command} implementation for dumping the stacks of all threads with additional information.
 */
public class DumpStackTraceWithInfoCommand extends Command {

    /**
     * Argument for specifying the additional information
     */
    private CommandStringArgument infoArg = cmdArgs.addStringArgument("info", false, "");

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public DumpStackTraceWithInfoCommand(JvmMonConsole jvmMon) {
        // The info argument is registered by a field initializer that runs after this super call,
        // so cmdArgs exists by then.
        super(jvmMon, CommandType.VM_DUMP_OPERATION);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Dumps the stacks of all threads with additional information";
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
        return "dump stacktrace with info";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        // A null selection returns false and nothing is dumped.
        MonitoredVm[] vms = getSelectedVms();
        if (vms == null) {
            return false;
        }

        // Read once, so all selected VMs receive the same info text.
        String info = infoArg.getValue();

        for (MonitoredVm vm : vms) {
            // Both flags are true: the VM prints its own message and includes detailed thread
            // info. An IOException here skips the remaining VMs.
            vm.dumpStackTrace(true /* print message */, true /* detailed thread info */, info);
        }
        return true;
    }
}
