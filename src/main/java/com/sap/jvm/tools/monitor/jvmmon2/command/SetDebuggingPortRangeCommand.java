/*
 * Sets the default debugging port range on every selected VM after checking that both ends are
 * non-negative and in order. Prints nothing on success and returns false when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;

public class SetDebuggingPortRangeCommand extends Command
{
    private CommandIntegerArgument fromPortArg;
    private CommandIntegerArgument toPortArg;
    
    
    public SetDebuggingPortRangeCommand(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_MISC_OPERATION);
        // Both ports default to -1, so leaving out either one fails the negative-value check
        // below.
        fromPortArg = cmdArgs.addIntegerArgument("fromPort", false, -1);
        toPortArg = cmdArgs.addIntegerArgument("toPort", false, -1);
    }

    @Override
    public String getHelpText()
    {
        return "Sets debugging port range of a VM";
    }

    @Override
    public String getDetailedHelpText()
    {
        return getHelpText();
    }

    @Override
    public String getSyntax()
    {
        return getOpcode() + " fromPort=<port> toPort=<port>";
    }

    @Override
    public String getOpcode()
    {
        return "set debugging port range";
    }

    @Override
    protected boolean executeInternal(String[] args) throws IOException
    {

        MonitoredVm[] vms = getSelectedVms();
        
        if (vms == null)
        {
            return false;
        }

        // The VM selection is checked before the ports, so with no selection the command returns
        // false even when the port values are invalid.
        int fromPort = fromPortArg.getValue();
        int toPort = toPortArg.getValue();

        if ((fromPort < 0) || (toPort < 0))
        {
            throw new IllegalArgumentException("The port range is not valid. Negative values are not allowed.");
        }

        // With fromPort=8000 and toPort=7999 this throws; equal ends such as 8000 and 8000 pass,
        // giving a range of one port.
        if (fromPort > toPort)
        {
            throw new IllegalArgumentException("The port range is not valid. 'toPort' must be greater than 'fromPort.");
        }

        for (MonitoredVm vm : vms)
        {
          // The same range is applied to each VM in turn, and an exception from one VM leaves the
          // VMs after it unchanged.
          vm.setDefaultDebuggingPortRange(fromPort, toPort);
        }
        
        return true;
    }

}
