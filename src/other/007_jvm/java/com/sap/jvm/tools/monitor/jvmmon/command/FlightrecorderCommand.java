package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandIntegerArgument;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to print part of their
 * flight recorder.
 */
public class FlightrecorderCommand extends Command
{
	/**
	 * The "num" integer argument.
	 */
	private CommandIntegerArgument numArg = cmdArgs.addIntegerArgument("num", true, 50);

	/**
	 * Constructs a new FlightrecorderCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public FlightrecorderCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.GET_FLIGHT_RECORDER);
	}

	@Override
	public String getHelpText()
	{
		return "prints part of the flight recorder of a VM";
	}

	@Override
	public String getDetailedHelpText()
	{
		// num defaults to 50 entries.
		return getOpcode() + " [num=<numLastEntries>]";
	}

	@Override
	public String getOpcode()
	{
		return "print flight recorder";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		Vm[] vms = getSelectedVms();
		if (vms == null)
		{
			return false;
		}

		int numLastEntries = numArg.getValue();

		// A count of zero or less prints nothing, yet the command still returns true.
		if (numLastEntries > 0)
		{
			for (Vm vm : vms)
			{
				// The header is printed only when several VMs are selected, so output for a single
				// VM carries no header.
				if (vms.length > 1)
				{
					printVMHeader(vm);
				}
				// The same count is requested from every VM.
				printLines(vm.getFlightrecorder(numLastEntries));
			}
		}
		return true;
	}
}
