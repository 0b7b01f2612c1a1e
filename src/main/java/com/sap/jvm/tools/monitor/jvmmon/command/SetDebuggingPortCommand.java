/*
 * Parses a port or port range given as command arguments and sets it as the default debug port
 * range of each VM that getSelectedVms returns. The arguments are joined, split at the first dash
 * into a from and to value, parsed as integers and checked before any VM is touched. Bad input
 * therefore raises IllegalArgumentException and leaves every VM unchanged. A single port becomes a
 * range whose two ends are equal.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class SetDebuggingPortCommand extends Command
{

    public SetDebuggingPortCommand(JvmMonConsole jvmMon)
    {
        super(jvmMon, CommandType.VM_MISC_OPERATION);
    }

    @Override
    public String getOpcode()
    {
        return "set debugging port";
    }

    @Override
    public String getSyntax()
    {
        return getOpcode() + " <port>[-<toPort>]";
    }

    @Override
    public String getHelpText()
    {
        return "Sets the debugging port of a VM";
    }

    @Override
    public String getDetailedHelpText()
    {
        return getHelpText() + ".\n\n" +
        		"This command works similar to \"set debugging port range\", however a " +
        		"single port or a port range can simply be added as argument to the command.\n\n" +
        		"Examples:\n" +
            	"  set debugging port 8000\n" +
            	"  set debugging port 8000-8010\n";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
    {
        Vm[] vms = getSelectedVms();
        // A null selection ends the command with false before the arguments are parsed.
        if (vms == null)
            return false;

        // Trimmed arguments are joined with no separator, so the tokens 8000, -, 8010 become
        // 8000-8010, and the tokens 80 and 00 become 8000.
        StringBuilder argBuilder = new StringBuilder();
        for (int i = 0; i < args.length; ++i)
        {
            argBuilder.append(args[i].trim());
        }

        String argStr = argBuilder.toString();

        if (argStr.isEmpty())
            throw new IllegalArgumentException("Unknown argument " + argStr);

        String argsFromPort;
        String argsToPort;

        // Only the first dash splits the text; 5--3 yields a from part of 5 and a to part of -3,
        // which the negative check below rejects.
        int separatorIdx = argStr.indexOf("-");
        if (separatorIdx < 0)
        {
            argsFromPort = argStr;
            argsToPort = argStr;
        }
        else
        {
            argsFromPort = argStr.substring(0, separatorIdx);
            argsToPort = argStr.substring(separatorIdx+1, argStr.length());
        }

        int fromPort;
        try
        {
            fromPort = Integer.parseInt(argsFromPort);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Argument value for fromPort is not a number: '" + argsFromPort + "'");
        }

        int toPort;
        try
        {
            toPort = Integer.parseInt(argsToPort);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("wrong argument value for toPort: '" + argsToPort + "'");
        }

        if (fromPort < 0)
            throw new IllegalArgumentException("'fromPort' is not valid. Negative values are not allowed (parsed " + fromPort + ").");

        if (toPort < 0)
            throw new IllegalArgumentException("'toPort' is not valid. Negative values are not allowed (parsed " + toPort + ").");

        // Equal ends are accepted, so 8000 alone passes as the range 8000 to 8000.
        if (fromPort > toPort)
            throw new IllegalArgumentException("The port range is not valid. 'toPort'(" + toPort + ") must be greater than 'fromPort'(" + fromPort + ").");

        // Each VM gets its own PortRange built from the same two values.
        for (Vm vm : vms)
        {
            vm.setDefaultDebugPortRange(new PortRange(fromPort, toPort));
        }

        return true;
    }
}
