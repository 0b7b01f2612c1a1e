package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to dump their heap.
 */
public class DumpHeapCommand extends Command
{
	/**
	 * Constructs a new DumpHeapCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public DumpHeapCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_DUMP_OPERATION);
	}

	@Override
	public String getHelpText()
	{
		return "dumps the heap of a VM";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		return "dump heap";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		// A null selection ends the command with false before any VM is touched.
		Vm[] vms = getSelectedVms();
		if (vms == null)
		{
			return false;
		}

		// VMs are handled in turn, and an exception from one VM stops the dump for the rest.
		for (Vm vm : vms)
		{
			vm.dumpHeap();
		}

		return true;
	}
}
