package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to dump their heap
 * together with additional information describing it.
 */
public class DumpHeapWithInformationCommand extends Command
{
	/**
	 * The "info" string argument.
	 */
	private CommandStringArgument infoArg = cmdArgs.addStringArgument("info", false, "");

	/**
	 * Constructs a new DumpHeapWithInformationCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public DumpHeapWithInformationCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_DUMP_OPERATION);
	}

	@Override
	public String getHelpText()
	{
		return "dumps the heap and additional information describing the heap of a VM";
	}

	@Override
	public String getDetailedHelpText()
	{
		// The info argument is registered with an empty string as its default.
		return getOpcode() + " info=<info>";
	}

	@Override
	public String getOpcode()
	{
		return "dump heap with info";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		Vm[] vms = getSelectedVms();
		// A null selection returns false before the info value is even read.
		if (vms == null)
		{
			return false;
		}

		// The info text is read once, and the same text goes to every selected VM.
		String info = infoArg.getValue();

		for (Vm vm : vms)
		{
			// An exception from one VM stops the dump for the remaining VMs.
			vm.dumpHeap(info);
		}

		return true;
	}
}
